/*
 * Reduces a true-colour image, given as three row-by-column channel arrays, to at most maxColors
 * palette entries with an octree. quantize drives four passes over one shared Octree in a fixed
 * order. accumulate builds one depth-8 leaf per distinct colour, holding its pixel count and
 * channel sums. reduce merges sibling leaves into their parent until the leaf count fits,
 * buildPalette turns each leaf into an averaged RGB entry and records its index, and mapPixels
 * walks each pixel down to its leaf and stores that index. The getters are only meaningful after
 * quantize has run.
 */
package lt.selmera.image.gif;

class OctreeQuantizer {

    private Octree tree;

    /**
     * The three channel arrays are indexed [row][col] and must share one shape with at least one
     * row, since the column count is taken from reds[0]. They are only stored here and are not
     * read until quantize runs.
     */
    OctreeQuantizer(byte[][] reds, byte[][] greens, byte[][] blues, int maxColors) {
        tree = new Octree(reds, greens, blues, maxColors);
    }

    /**
     * The order is required: reduce needs the counts from accumulate, and mapPixels reads the
     * paletteIndex values that buildPalette assigns. Both getters return null before this has run.
     */
    void quantize() {
        // build the tree
        tree.accumulate();
        // reduce the tree
        tree.reduce();
        // build the palette
        tree.buildPalette();
        // map the pixels
        tree.mapPixels();
    }

    /**
     * Three bytes per entry, red then green then blue, in depth-first leaf order.
     */
    byte[] getPalette() {
        return tree.palette;
    }

    /**
     * One palette index per pixel, laid out column by column as mapPixels writes it.
     */
    byte[] getIndexedPixels() {
        return tree.indexedPixels;
    }

    private static class Octree {

        Node root;
        /**
         * Number of nodes that currently have no children array. It starts at the count of
         * distinct colours and only falls during reduce.
         */
        int leafCount = 0;
        byte[][] reds, greens, blues;
        int maxColors;
        byte[] palette;
        byte[] indexedPixels;

        Octree(byte[][] reds, byte[][] greens, byte[][] blues, int maxColors) {
            this.reds = reds;
            this.greens = greens;
            this.blues = blues;
            this.maxColors = maxColors;
            root = new Node(this);
            // Every internal node gets an eight-slot children array; a null array is what marks a
            // leaf throughout the class.
            root.children = new Node[8];
        }

        void accumulate() {
            int rowCount = reds.length;
            int colCount = reds[0].length;
            for (int row = 0; row < rowCount; ++row) {
                for (int col = 0; col < colCount; ++col) {
                    byte red = reds[row][col];
                    byte green = greens[row][col];
                    byte blue = blues[row][col];
                    Node node = root;
                    for (int level = 0; level < 8; ++level) {
                        int mask = (1 << (7 - level));
                        int shift = 7 - level;
                        // The child slot is built from bit (7 - level) of each channel, with red
                        // in bit 0, green in bit 1 and blue in bit 2. For red 0x80, green 0x00 and
                        // blue 0xFF at level 0 the bits are 1, 0 and 1, giving slot 1 | 0 | 4 = 5.
                        int color = ((red & mask) >> shift) | (((green & mask) >> shift) << 1) | (((blue & mask) >> shift) << 2);
                        Node child = node.children[color];
                        if (child == null) {
                            node.children[color] = new Node(this);
                            // Only depth-8 nodes are left without a children array, so each new
                            // one is a new distinct colour and is counted as a leaf.
                            if (level == 7) {
                                ++leafCount;
                            } else {
                                node.children[color].children = new Node[8];
                            }
                            node = node.children[color];
                        } else {
                            node = node.children[color];
                        }
                    }
                    // Counts and sums are only added at the leaf, and masking to 0..255 makes
                    // negative bytes count as their unsigned value.
                    node.pixelCount += 1;
                    node.redSum += (long) (red & 0xff);
                    node.greenSum += (long) (green & 0xff);
                    node.blueSum += (long) (blue & 0xff);
                }
            }
        }

        void reduce() {
            // Each pass merges every leaf-only node whose children hold at most threshold pixels.
            // It returns the smallest such total above the threshold, which becomes the next one,
            // so the cut rises step by step from 1 until leafCount is no more than maxColors.
            int threshold = 1;
            while (leafCount > maxColors)
                threshold = root.findThreshold(threshold, Integer.MAX_VALUE);

        }

        void buildPalette() {
            // assignPaletteIndices visits exactly the current leaves, so leafCount entries of
            // three bytes fill the array.
            palette = new byte[leafCount * 3];
            root.assignPaletteIndices(palette, 0);
        }

        void mapPixels() {
            int rowCount = reds.length;
            int colCount = reds[0].length;
            // Sized for every pixel. With rowCount 4, the pixel at row 1, col 2 goes to index 1 +
            // 2 * 4 = 9.
            indexedPixels = new byte[rowCount * colCount];

            for (int row = 0; row < rowCount; ++row) {
                for (int col = 0; col < colCount; ++col) {
                    byte red = reds[row][col];
                    byte green = greens[row][col];
                    byte blue = blues[row][col];
                    // The walk stops at the first node without a children array. That is either a
                    // depth-8 leaf or a node whose children were merged, and both hold a
                    // paletteIndex.
                    Node node = root;
                    for (int level = 0; level < 8; ++level) {
                        if (node.children == null)
                            break;
                        int mask = 1 << (7 - level);
                        int shift = 7 - level;
                        int color = ((red & mask) >> shift) | (((green & mask) >> shift) << 1) | (((blue & mask) >> shift) << 2);
                        if (node.children[color] == null)
                            break;
                        node = node.children[color];
                    }
                    // pixels are stored column by column
                    indexedPixels[row + (col * rowCount)] = (byte) node.paletteIndex;
                }
            }
        }

        private static class Node {

            Octree tree;
            long pixelCount;
            long redSum, greenSum, blueSum;
            Node[] children;
            int paletteIndex;

            Node(Octree tree) {
                this.tree = tree;
            }

            /**
             * True when no present child has a children array of its own, meaning this node sits
             * directly above leaves and may be merged.
             */
            boolean hasOnlyLeaves() {
                boolean hasOnlyLeaves = true;
                for (int color = 0; color < 8; ++color)
                    if (children[color] != null && children[color].children != null) {
                        hasOnlyLeaves = false;
                        break;
                    }
                return hasOnlyLeaves;
            }

            // merges nodes whose pixel count does not exceed the threshold and
            // returns the smallest pixel count that was above it
            int findThreshold(int threshold, int foundThreshold) {
                // Children are handled before this node, so a subtree merged in this call can make
                // its parent leaf-only and mergeable within the same pass.
                if (children != null)
                    for (int color = 0; color < 8; ++color)
                        if (children[color] != null)
                            foundThreshold = children[color].findThreshold(threshold, foundThreshold);
                if (children != null && hasOnlyLeaves()) {
                    int pixelSum = 0;
                    for (int color = 0; color < 8; ++color)
                        if (children[color] != null)
                            pixelSum += children[color].pixelCount;
                    // Example: children holding 1, 2 and 3 pixels give a sum of 6. They are merged
                    // when threshold is 6 or more; otherwise 6 becomes the next-threshold
                    // candidate if it is smaller than the best found so far.
                    if (pixelSum <= threshold) {
                        mergeChildren();
                        return foundThreshold;
                    }
                    if (pixelSum < foundThreshold)
                        foundThreshold = pixelSum;
                }
                return foundThreshold;
            }

            private void mergeChildren() {
                // Once leafCount has dropped to maxColors no further merges happen, even though
                // findThreshold keeps visiting the rest of the tree.
                if (tree.leafCount <= tree.maxColors) {
                    return;
                } else {
                    for (int color = 0; color < 8; ++color) {
                        if (children[color] != null) {
                            pixelCount += children[color].pixelCount;
                            redSum += children[color].redSum;
                            greenSum += children[color].greenSum;
                            blueSum += children[color].blueSum;
                            children[color] = null;
                            --tree.leafCount;
                        }
                    }
                    children = null;
                    // Removing k leaf children and making this node one leaf lowers leafCount by k
                    // - 1, so three children take it down by two.
                    ++(tree.leafCount);
                }
            }

            /**
             * Works depth-first in child slot order and returns the next free palette index. Each
             * leaf's sums are turned into averages in place, so this must run only once on a tree.
             */
            int assignPaletteIndices(byte[] palette, int curTableIndex) {
                int tableIndex = curTableIndex;
                if (children == null) {
                    // A leaf's pixelCount is at least one, because leaves are created only for a
                    // pixel and merged leaves add their children's counts. For example, redSum 300
                    // over 2 pixels gives 150, stored as the byte pattern 0x96.
                    redSum /= pixelCount;
                    greenSum /= pixelCount;
                    blueSum /= pixelCount;
                    palette[tableIndex * 3] = (byte) redSum;
                    palette[tableIndex * 3 + 1] = (byte) greenSum;
                    palette[tableIndex * 3 + 2] = (byte) blueSum;
                    paletteIndex = tableIndex;
                    ++tableIndex;
                    return tableIndex;
                }
                for (int color = 0; color < 8; ++color)
                    if (children[color] != null) {
                        tableIndex = children[color].assignPaletteIndices(palette, tableIndex);
                    }
                return tableIndex;
            }
        }
    }
}
