package app.viewer;

import app.io.ImageWriterUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * The image being edited, held as ARGB pixels, with the pixel operations that ImageEffects and
 * ImageCanvas build on. An opened image is one layer.
 */
public class EditableImage {
   int width;
   int height;
   int[] pixels = new int[0];

   public EditableImage() {
   }

   public EditableImage(EditableImage image) {
      setPixels(image);
   }

   public EditableImage(int width, int height, int color) {
      this.width = width;
      this.height = height;
      this.pixels = new int[width * height];
      fill(color);
   }

   /** Copies the pixels of the image in. */
   public void setImage(BufferedImage image) {
      this.width = image.getWidth();
      this.height = image.getHeight();
      this.pixels = image.getRGB(0, 0, this.width, this.height, null, 0, this.width);
   }

   /** A new image of the pixels: RGB when every pixel is opaque, else ARGB. */
   public BufferedImage getImage() {
      boolean opaque = true;
      for(int p : this.pixels) {
         opaque &= p >>> 24 == 255;
      }
      BufferedImage image = new BufferedImage(this.width, this.height, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
      image.setRGB(0, 0, this.width, this.height, this.pixels, 0, this.width);
      return image;
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   public int getLayerCount() {
      return this.pixels.length > 0 ? 1 : 0;
   }

   public void clear() {
      this.width = 0;
      this.height = 0;
      this.pixels = new int[0];
   }

   public void dispose() {
      clear();
   }

   public void setPixels(EditableImage image) {
      this.width = image.width;
      this.height = image.height;
      this.pixels = image.pixels.clone();
   }

   public void copyPixels(EditableImage image) {
      setPixels(image);
   }

   public void fill(int color) {
      java.util.Arrays.fill(this.pixels, color);
   }

   /** The file name after the last separator. */
   public static String getFileName(String path) {
      return new File(path).getName();
   }

   public static String baseName(String path) {
      return getFileName(path);
   }

   public static String getDirectory(String path) {
      return new File(path).getAbsoluteFile().getParent();
   }

   /** The text after the file name's last dot, or the literal "" when it has none. */
   public static String getExtension(String path) {
      String name = getFileName(path);
      int dot = name.lastIndexOf('.');
      return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1);
   }

   public static boolean canPaste() {
      try {
         return Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.imageFlavor);
      } catch (Exception e) {
         return false;
      }
   }

   /** The clipboard's image, or null when it holds none. */
   public static BufferedImage getClipboardImage() {
      try {
         Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         Image image = (Image)clipboard.getData(DataFlavor.imageFlavor);
         BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = copy.createGraphics();
         g.drawImage(image, 0, 0, null);
         g.dispose();
         return copy;
      } catch (Exception e) {
         return null;
      }
   }

   /** Takes the grey level of each pixel of the image as the alpha; false when the sizes differ. */
   public boolean loadAlphaChannel(BufferedImage image) {
      if(image.getWidth() != this.width || image.getHeight() != this.height) {
         return false;
      }
      for(int i = 0; i < this.pixels.length; ++i) {
         int grey = luminance(image.getRGB(i % this.width, i / this.width));
         this.pixels[i] = grey << 24 | this.pixels[i] & 0xFFFFFF;
      }
      return true;
   }

   /** The alpha channel as an opaque grey picture, 8-bit grey or else RGB. */
   public BufferedImage getAlphaChannelImage(boolean grey) {
      BufferedImage image = new BufferedImage(this.width, this.height, grey ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
      for(int i = 0; i < this.pixels.length; ++i) {
         int a = this.pixels[i] >>> 24;
         image.setRGB(i % this.width, i / this.width, a << 16 | a << 8 | a);
      }
      return image;
   }

   /** 0 turns left (anticlockwise), 1 turns right. */
   public void rotate(int direction) {
      int[] turned = new int[this.pixels.length];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int nx = direction == 0 ? y : this.height - 1 - y;
            int ny = direction == 0 ? this.width - 1 - x : x;
            turned[ny * this.height + nx] = this.pixels[y * this.width + x];
         }
      }
      int w = this.width;
      this.width = this.height;
      this.height = w;
      this.pixels = turned;
   }

   /** 0 mirrors left to right, 1 top to bottom, 2 both. */
   public void flip(int mode) {
      int[] flipped = new int[this.pixels.length];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int sx = mode == 1 ? x : this.width - 1 - x;
            int sy = mode == 0 ? y : this.height - 1 - y;
            flipped[y * this.width + x] = this.pixels[sy * this.width + sx];
         }
      }
      this.pixels = flipped;
   }

   public void scale(double factor, boolean smooth) {
      BufferedImage source = getImage();
      int w = Math.max(1, (int)Math.round(this.width * factor));
      int h = Math.max(1, (int)Math.round(this.height * factor));
      BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = scaled.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth ? RenderingHints.VALUE_INTERPOLATION_BICUBIC : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
      g.drawImage(source, 0, 0, w, h, null);
      g.dispose();
      setImage(scaled);
   }

   /** Keeps the rectangle from the filter's start (inclusive) to its end (exclusive). */
   public void crop(FilterBuilder filter) {
      int x1 = Math.max(0, Math.min(filter.startX, filter.endX)), y1 = Math.max(0, Math.min(filter.startY, filter.endY));
      int x2 = Math.min(this.width, Math.max(filter.startX, filter.endX)), y2 = Math.min(this.height, Math.max(filter.startY, filter.endY));
      int[] kept = new int[Math.max(0, x2 - x1) * Math.max(0, y2 - y1)];
      for(int y = y1; y < y2; ++y) {
         System.arraycopy(this.pixels, y * this.width + x1, kept, (y - y1) * (x2 - x1), x2 - x1);
      }
      this.width = Math.max(0, x2 - x1);
      this.height = Math.max(0, y2 - y1);
      this.pixels = kept;
   }

   static int luminance(int argb) {
      return (299 * (argb >> 16 & 255) + 587 * (argb >> 8 & 255) + 114 * (argb & 255) + 500) / 1000;
   }

   public void drawText(String text, ImageWriterUtil writer) {
      BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
      image.setRGB(0, 0, this.width, this.height, this.pixels, 0, this.width);
      Graphics2D g = image.createGraphics();
      writer.drawText(g, text);
      g.dispose();
      setImage(image);
   }

   public void addImage(EditableImage image) {
      throw new UnsupportedOperationException();
   }

   public void analyze(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void applyChannelFilter(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void applyDirectional(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   /** Maps red, green, blue and alpha through the filter's tables. */
   public void applyFilter(FilterBuilder filter) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i];
         this.pixels[i] = filter.alpha[p >>> 24] << 24 | filter.red[p >> 16 & 255] << 16 | filter.green[p >> 8 & 255] << 8 | filter.blue[p & 255];
      }
   }

   public void applyHlsFilter(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void applyHsvFilter(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void applyKernel(FilterBuilder filter, int rank) {
      throw new UnsupportedOperationException();
   }

   public void applyLayer(FilterBuilder layer) {
      throw new UnsupportedOperationException();
   }

   public void applyLayerBlend(FilterBuilder layer, FilterBuilder blend, int mode) {
      throw new UnsupportedOperationException();
   }

   public void applyLayerComposite(FilterBuilder layer, FilterBuilder blend) {
      throw new UnsupportedOperationException();
   }

   public void applyLensDistortion(FilterBuilder filter, boolean wrap, double offset, double scale, double mix, int step, boolean random) {
      throw new UnsupportedOperationException();
   }

   public void applyMargins(FilterBuilder filter, boolean wrap) {
      throw new UnsupportedOperationException();
   }

   public void applyMask(EditableImage mask) {
      throw new UnsupportedOperationException();
   }

   public void applyMatrix(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void applyPixelFilter(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void applyScatterDistortion(FilterBuilder filter, boolean wrap, double offset, double scale, double mix, boolean random) {
      throw new UnsupportedOperationException();
   }

   public void applySoftFilter(FilterBuilder filter, double strength) {
      throw new UnsupportedOperationException();
   }

   public void applyTexture(FilterBuilder filter, int strength) {
      throw new UnsupportedOperationException();
   }

   public void blendWithMode(EditableImage image, int mode) {
      throw new UnsupportedOperationException();
   }

   public void blendWithOpacity(EditableImage image, int opacity) {
      throw new UnsupportedOperationException();
   }

   public void boxBlur(int radiusX, int radiusY, int mode) {
      throw new UnsupportedOperationException();
   }

   public void combine(EditableImage blurred, EditableImage edges) {
      throw new UnsupportedOperationException();
   }

   public void combineGradients(EditableImage horizontal, EditableImage vertical, double weight) {
      throw new UnsupportedOperationException();
   }

   public void computeChannelHistogram(FilterBuilder filter, int channel) {
      throw new UnsupportedOperationException();
   }

   public void computeHistogram(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void computeHlsHistogram(FilterBuilder filter, int index) {
      throw new UnsupportedOperationException();
   }

   public void convolve(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void convolveBlend(FilterBuilder filter, double strength) {
      throw new UnsupportedOperationException();
   }

   public void desaturate() {
      throw new UnsupportedOperationException();
   }

   public void drawOver(EditableImage image) {
      throw new UnsupportedOperationException();
   }

   public void fillRegion(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void flattenAlpha() {
      throw new UnsupportedOperationException();
   }

   public void flip(boolean horizontal, boolean vertical, int mode) {
      throw new UnsupportedOperationException();
   }

   public void loadLayer(FilterBuilder filter, int layer) {
      throw new UnsupportedOperationException();
   }

   public void maxImage(EditableImage image) {
      throw new UnsupportedOperationException();
   }

   public void merge(EditableImage image) {
      throw new UnsupportedOperationException();
   }

   public void offset(int dx, int dy, int mode) {
      throw new UnsupportedOperationException();
   }

   public void repeat(int columns, int rows, int mode) {
      throw new UnsupportedOperationException();
   }

   public void replaceColor(FilterBuilder filter) {
      throw new UnsupportedOperationException();
   }

   public void setAlpha(int alpha) {
      throw new UnsupportedOperationException();
   }

   public void shift(FilterBuilder filter, int mode) {
      throw new UnsupportedOperationException();
   }

   public void stack(int radius, double strength, int channel, boolean preserveAlpha) {
      throw new UnsupportedOperationException();
   }

   public void subtractImage(EditableImage image) {
      throw new UnsupportedOperationException();
   }

   public void warp(FilterBuilder filter, int mode) {
      throw new UnsupportedOperationException();
   }
}
