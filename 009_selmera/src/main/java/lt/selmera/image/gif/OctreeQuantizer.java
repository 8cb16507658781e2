/*
 * Reduces an image given as three row-major byte planes to at most a requested number of colors
 * and maps each pixel to a palette index. The Octree holds the planes and a leaf counter, and its
 * Node objects reach that counter through a back-reference. quantize must run buildTree, reduce,
 * buildPalette and mapPixels in that order: pixel bits fill the tree, leaf groups are merged until
 * the leaf count reaches the target, leaves are numbered as their averages fill the palette, and
 * each pixel is walked down to its leaf. Both getters return null until quantize has run.
 */
package lt.selmera.image.gif;

/**
 * Quantizes an RGB image to a given number of colors using octree algorithm.
 * 
 * Each node in the tree is selected by one bit of each color component:
 * 
 * r0-255, bit7, bit6, bit5, bit4, bit3, bit2, bit1, bit0 g0-255, bit7, bit6,
 * bit5, bit4, bit3, bit2, bit1, bit0 b0-255, bit7, bit6, bit5, bit4, bit3,
 * bit2, bit1, bit0
 * 
 * Starting with the most significant bits each step, bits are popped off the
 * RGB values to build the octree. After the octree is done building, colors are
 * clustered groups of up to eight leaves are replaced with a single leaf.
 * This continues until the number of desired colors is reached. The RGB values
 * of the leaf nodes are used as the color palette.
 */
class OctreeQuantizer {
   private Octree octree;

   OctreeQuantizer(byte[][] r, byte[][] g, byte[][] b, int numColors) {
      octree = new Octree(r, g, b, numColors);

   }

   void quantize() {
      octree.buildTree();
      octree.reduce();
      octree.buildPalette();
      octree.mapPixels();
   }

   byte[] getPalette() {
      return octree.palette;
   }

   byte[] getPixelIndices() {
      return octree.indexedPixels;
   }

   private static class Octree {
      byte[][] r, g, b;
      int numColors;
      Node root;
      /**
       * Count of childless nodes: it grows when a depth-7 node is created and is adjusted by
       * collapse, and reduce stops once it is at or below numColors.
       */
      int leaves = 0;
      byte[] palette;
      byte[] indexedPixels;

      Octree(byte[][] r, byte[][] g, byte[][] b, int numColors) {
         this.r = r;
         this.g = g;
         this.b = b;
         this.numColors = numColors;
         root = new Node(this);
         // The root gets its array here because buildTree only allocates child arrays for the
         // nodes it creates above depth 7.
         root.children = new Node[8];
      }

      void buildTree() {
         // Needs at least one row, since the width is read from the first row of the red plane.
         for (int y = 0, h = r.length, w = r[0].length; y < h; y++) {
            for (int x = 0; x < w; x++) {
               byte red = r[y][x];
               byte green = g[y][x];
               byte blue = b[y][x];
               Node node = root;
               for (int depth = 0; depth < 8; depth++) {
                  int bit = 7 - depth;
                  int mask = 1 << bit;
                  // Child index takes red as bit 0, green as bit 1 and blue as bit 2; at depth 0
                  // red 0x80, green 0x00, blue 0x80 give 1|0|4 = 5.
                  int i = ((red & mask) >> bit) | (((green & mask) >> bit) << 1) | (((blue & mask) >> bit) << 2);
                  Node next = node.children[i];

                  if (next == null) {
                     node.children[i] = new Node(this);
                     // Depth-7 nodes get no child array, and a null children array is how the
                     // later steps tell leaves from inner nodes.
                     if (depth == 7) {
                        leaves++;
                     } else {
                        node.children[i].children = new Node[8];
                     }
                  }
                  node = node.children[i];
               }
               node.pixelCount++;
               // Masking with 0xff reads the signed byte as 0..255, so 0xC8 adds 200 rather than
               // -56.
               node.redSum += red & 0xff;
               node.greenSum += green & 0xff;
               node.blueSum += blue & 0xff;
            }
         }
      }

      void reduce() {
         int min = 1;

         while (leaves > numColors) {
            // Each pass collapses every prunable node whose child pixel total is at most min and
            // returns the smallest total still above it, which becomes the next threshold.
            // Starting at 1 merges single-pixel groups first.
            min = root.findMinCount(min, Integer.MAX_VALUE);
         }
      }

      void buildPalette() {
         palette = new byte[leaves * 3];
         root.fillPalette(palette, 0);
      }

      void mapPixels() {
         indexedPixels = new byte[r.length * r[0].length];
         for (int y = 0, h = r.length, w = r[0].length; y < h; y++) {
            for (int x = 0; x < w; x++) {
               byte red = r[y][x];
               byte green = g[y][x];
               byte blue = b[y][x];
               Node node = root;
               for (int depth = 0; depth < 8 && node.children != null; depth++) {
                  int bit = 7 - depth;
                  int mask = 1 << bit;
                  int i = ((red & mask) >> bit) | (((green & mask) >> bit) << 1) | (((blue & mask) >> bit) << 2);
                  if (node.children[i] == null) {
                     break;
                  }

                  node = node.children[i];
               }

               // Output is column-major, so with h = 10 the pixel at x = 2, y = 3 lands at 2*10+3
               // = 23.
               indexedPixels[x * h + y] = (byte) node.paletteIndex;
            }
         }
      }

      private static class Node {
         Octree octree;
         long pixelCount;
         long redSum;
         long greenSum;
         long blueSum;
         Node[] children;
         int paletteIndex;

         Node(Octree octree) {
            this.octree = octree;
         }

         /**
          * True when no child has its own children, that is when the node's only children are
          * leaves.
          */
         boolean isPrunable() {
            for (int b = 0; b < 8; b++) {
               if (children[b] != null && children[b].children != null) {
                  return false;
               }
            }

            return true;
         }

         /**
          * Children are visited first, so a node whose leaves were merged earlier in the same pass
          * can itself be merged before the pass returns.
          */
         int findMinCount(int max, int min) {
            Node node = this;
            if (node.children != null) {
               for (int b = 0; b < 8; b++) {
                  if (children[b] != null) {
                     min = children[b].findMinCount(max, min);
                  }
               }
            }

            if (node.children != null && isPrunable()) {
               int count = 0;

               for (int b = 0; b < 8; b++) {
                  if (children[b] != null) {
                     count += children[b].pixelCount;
                  }
               }

               // A count above the threshold is kept as a candidate for the next pass.
               if (count <= max) {
                  node.collapse();
                  return min;
               }

               if (count < min) {
                  min = count;
               }
            }

            return min;
         }

         private void collapse() {
            Node node = this;
            // Checking here stops merging partway through a pass once the target is met.
            if (node.octree.leaves <= node.octree.numColors) {
               return;
            }

            for (int b = 0; b < 8; b++) {
               if (children[b] != null) {
                  pixelCount += children[b].pixelCount;
                  redSum += children[b].redSum;
                  greenSum += children[b].greenSum;
                  blueSum += children[b].blueSum;
                  children[b] = null;
                  node.octree.leaves--;
               }
            }
            children = null;
            // Removing k leaves and adding this node leaves a net drop of k-1, so three leaf
            // children lower the count by 2. One merge can therefore drop the count below
            // numColors.
            node.octree.leaves++;
         }

         int fillPalette(byte[] palette, int index) {
            Node node = this;

            if (node.children == null) {
               // The sums are replaced by integer averages in place. pixelCount is positive
               // because leaves exist only where pixels were counted, and merges add their counts.
               redSum /= pixelCount;
               greenSum /= pixelCount;
               blueSum /= pixelCount;

               palette[index * 3] = (byte) redSum;
               palette[index * 3 + 1] = (byte) greenSum;
               palette[index * 3 + 2] = (byte) blueSum;
               paletteIndex = index;
               index++;
               return index;
            }

            for (int b = 0; b < 8; b++) {
               if (children[b] != null) {
                  index = children[b].fillPalette(palette, index);
               }
            }

            return index;
         }
      }
   }
}
