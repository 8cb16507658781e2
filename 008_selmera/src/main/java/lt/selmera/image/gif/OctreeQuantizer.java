/*
 * Reduces a truecolor image to at most a requested number of palette colors using an octree; the
 * image is given as separate red, green and blue planes indexed [row][column]. Each pixel's color
 * is walked down eight levels, one bit of each channel per level, and counted at a leaf. Leaf
 * groups with the smallest pixel totals are then merged into their parents until the leaf count
 * fits. Surviving leaves become palette entries holding their average color, and each pixel is
 * mapped to the leaf its path ends at. Palette and indexes stay null until quantize has run.
 */
package lt.selmera.image.gif;

class OctreeQuantizer {
    private Octree octree;

    OctreeQuantizer(byte[][] reds, byte[][] greens, byte[][] blues,
        int colors) {
        octree = new Octree(reds, greens, blues, colors);
    }

    /**
     * The four steps must run in this order: reduce needs the counted leaves, buildPalette sizes
     * the palette from the final leaf count and numbers the leaves, and mapPixels reads those
     * numbers.
     */
    void quantize() {
        octree.insertPixels();
        octree.reduce();
        octree.buildPalette();
        octree.mapPixels();
    }

    /**
     * Three bytes per entry, in red, green, blue order.
     */
    byte[] getPalette() {
        return octree.palette;
    }

    /**
     * One palette index per pixel, stored column by column (x * height + y), not row by row.
     */
    byte[] getIndexedPixels() {
        return octree.indexes;
    }

    private static class Octree {
        byte[][] reds;
        byte[][] greens;
        byte[][] blues;
        /**
         * Upper bound on leaves after reduce; merging stops as soon as leafCount is at or below
         * it.
         */
        int maxColors;
        Node root;
        /**
         * Number of nodes without children: raised for each new depth-eight node, adjusted by
         * every merge.
         */
        int leafCount = 0;
        byte[] palette;
        byte[] indexes;

        /**
         * Tree depth, one level per bit of an 8-bit channel.
         */
        static final int MAX_BPP = 8;

        private static class Node {
            Octree tree;
            /**
             * Pixel count and channel sums; an internal node's own values stay zero until its
             * children are merged into it.
             */
            long count;
            long redSum;
            long greenSum;
            long blueSum;
            /**
             * Null marks a leaf; internal nodes hold eight slots indexed by the three-bit color
             * code.
             */
            Node[] children;
            /**
             * Palette slot, assigned by fillPalette to leaves only.
             */
            int index;

            Node(Octree tree) {
                this.tree = tree;
            }

            // true when no child has children of its own
            boolean hasInternalChildren() {
                for (int i = 0; i < 8; i++) {
                    if (children[i] != null && children[i].children != null)
                        return false;
                }
                return true;
            }

            /**
             * One reduction pass in post-order, so a node whose children merged earlier in the
             * pass can itself be considered. prev is the threshold from the previous pass, and
             * level carries the smallest group total seen so far. A node whose children are all
             * leaves is merged when their total is at most prev; otherwise its total may lower
             * level, which becomes the next threshold. For example, with three such nodes whose
             * child totals are 3, 5 and 9 and prev 3, the first merges and 5 is returned.
             */
            int reduceLeaves(int prev, int level) {
                if (children != null) {
                    for (int i = 0; i < 8; i++) {
                        if (children[i] != null)
                            level = children[i].reduceLeaves(prev, level);
                    }
                }
                // A leaf is never merged itself; only its parent can absorb it.
                if (this.children == null)
                    return level;
                if (hasInternalChildren()) {
                    int count = 0;
                    for (int i = 0; i < 8; i++) {
                        if (children[i] != null)
                            count += children[i].count;
                    }
                    if (count <= prev) {
                        mergeIntoParent();
                        return level;
                    }
                    if (count < level)
                        level = count;
                }
                return level;
            }

            private void mergeIntoParent() {
                // Returns once the target is reached, so a pass can end with some eligible nodes
                // left unmerged.
                if (tree.leafCount <= tree.maxColors)
                    return;
                // Each absorbed child lowers leafCount by one and the node adds one back, so
                // merging three leaves leaves two fewer in total.
                for (int i = 0; i < 8; i++) {
                    if (children[i] != null) {
                        count += children[i].count;
                        redSum += children[i].redSum;
                        greenSum += children[i].greenSum;
                        blueSum += children[i].blueSum;
                        children[i] = null;
                        tree.leafCount--;
                    }
                }
                children = null;
                tree.leafCount++;
            }

            /**
             * Depth-first numbering: leaves get consecutive indexes in child-slot order, and the
             * return value is the next free index.
             */
            int fillPalette(byte[] palette, int index) {
                if (this.children == null) {
                    // Turns the sums into averages. count is at least one for every leaf, because
                    // each leaf was either created by a pixel or took its children's counts.
                    redSum /= count;
                    greenSum /= count;
                    blueSum /= count;
                    palette[index * 3] = (byte) redSum;
                    palette[index * 3 + 1] = (byte) greenSum;
                    palette[index * 3 + 2] = (byte) blueSum;
                    // The post-increment stores the current index and passes the next one back to
                    // the caller.
                    this.index = index++;
                    return index;
                }
                for (int i = 0; i < 8; i++) {
                    if (children[i] != null)
                        index = children[i].fillPalette(palette, index);
                }
                return index;
            }
        }

        Octree(byte[][] reds, byte[][] greens, byte[][] blues, int colors) {
            this.reds = reds;
            this.greens = greens;
            this.blues = blues;
            this.maxColors = colors;
            this.root = new Node(this);
            // The root starts as an internal node so that insertPixels can descend into it
            // directly.
            this.root.children = new Node[8];
        }

        /**
         * Expects three planes of equal size with at least one row; the width is taken from the
         * first row.
         */
        void insertPixels() {
            int height = reds.length;
            int width = reds[0].length;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    byte r = reds[y][x];
                    byte g = greens[y][x];
                    byte b = blues[y][x];
                    Node node = root;
                    for (int i = 0; i < MAX_BPP; i++) {
                        int shift = 7 - i;
                        int mask = 1 << shift;
                        // Builds a three-bit child index from bit (7 - i) of each channel, with
                        // red in bit 0, green in bit 1 and blue in bit 2. At the first level, r =
                        // 0x80, g = 0x00 and b = 0xFF give 1 | 0 | 4 = 5.
                        int index = (r & mask) >> shift
                            | (g & mask) >> shift << 1 | (b & mask) >> shift
                            << 2;
                        if (node.children[index] == null) {
                            node.children[index] = new Node(this);
                            // Nodes at the last level are leaves; all others get a child array so
                            // the next level can descend.
                            if (i == MAX_BPP - 1)
                                leafCount++;
                            else
                                node.children[index].children = new Node[8];
                        }
                        node = node.children[index];
                    }
                    node.count++;
                    // Masking with 0xff adds the unsigned channel value rather than a negative
                    // byte.
                    node.redSum += r & 0xff;
                    node.greenSum += g & 0xff;
                    node.blueSum += b & 0xff;
                }
            }
        }

        void reduce() {
            // Starts with threshold 1, so the first pass merges only nodes whose children hold a
            // single pixel in total; each later pass uses the smallest remaining group total.
            for (int level = 1; leafCount > maxColors; level = root.reduceLeaves(
                level, Integer.MAX_VALUE));
        }

        void buildPalette() {
            // leafCount is final here, so the palette holds exactly one entry per leaf.
            palette = new byte[leafCount * 3];
            root.fillPalette(palette, 0);
        }

        void mapPixels() {
            int height = reds.length;
            int width = reds[0].length;
            indexes = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    byte r = reds[y][x];
                    byte g = greens[y][x];
                    byte b = blues[y][x];
                    Node node = root;
                    // Follows the same bit path as insertPixels and ends at the leaf that absorbed
                    // this color, because a merged node has no child array.
                    for (int i = 0; i < MAX_BPP && node.children != null; i++) {
                        int shift = 7 - i;
                        int mask = 1 << shift;
                        int index = (r & mask) >> shift
                            | (g & mask) >> shift << 1 | (b & mask) >> shift
                            << 2;
                        if (node.children[index] != null)
                            node = node.children[index];
                        else
                            break;
                    }
                    // The byte cast keeps the low eight bits of the palette index.
                    indexes[x * height + y] = (byte) node.index;
                }
            }
        }
    }
}
