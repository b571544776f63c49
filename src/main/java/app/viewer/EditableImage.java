package app.viewer;

import app.io.ImageWriterUtil;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.color.ColorSpace;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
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

   /** Copies the pixels of the image in; an image in a grey colour space keeps its levels as stored. */
   public void setImage(BufferedImage image) {
      this.width = image.getWidth();
      this.height = image.getHeight();
      this.pixels = image.getRGB(0, 0, this.width, this.height, null, 0, this.width);
      // Java's grey colour space is linear: getRGB would lighten each level toward sRGB.
      if(image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY) {
         Raster raster = image.getRaster();
         for(int i = 0; i < this.pixels.length; ++i) {
            int grey = level(raster, i, 0);
            int alpha = raster.getNumBands() > 1 ? level(raster, i, 1) : 255;
            this.pixels[i] = alpha << 24 | grey << 16 | grey << 8 | grey;
         }
      }
   }

   /** The i-th pixel's sample in the band, scaled to 8 bits. */
   private int level(Raster raster, int i, int band) {
      int max = (1 << raster.getSampleModel().getSampleSize(band)) - 1;
      return (raster.getSample(i % this.width, i / this.width, band) * 255 + max / 2) / max;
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
         g.setComposite(AlphaComposite.Src);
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
         int x = i % this.width, y = i / this.width;
         // A grey picture's samples are its levels; getRGB would convert them to sRGB.
         int grey = image.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY ? level(image.getRaster(), i, 0) : luminance(image.getRGB(x, y));
         this.pixels[i] = grey << 24 | this.pixels[i] & 0xFFFFFF;
      }
      return true;
   }

   /** The alpha channel as an opaque grey picture, 8-bit grey or else RGB. */
   public BufferedImage getAlphaChannelImage(boolean grey) {
      BufferedImage image = new BufferedImage(this.width, this.height, grey ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB);
      for(int i = 0; i < this.pixels.length; ++i) {
         int a = this.pixels[i] >>> 24;
         if(grey) {
            image.getRaster().setSample(i % this.width, i / this.width, 0, a);
         } else {
            image.setRGB(i % this.width, i / this.width, a << 16 | a << 8 | a);
         }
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

   /** Maps red, green, blue and alpha through the filter's tables. */
   public void applyFilter(FilterBuilder filter) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i];
         this.pixels[i] = filter.alpha[p >>> 24] << 24 | filter.red[p >> 16 & 255] << 16 | filter.green[p >> 8 & 255] << 8 | filter.blue[p & 255];
      }
   }

   private static int pack(double a, double r, double g, double b) {
      return FilterBuilder.clamp(a) << 24 | FilterBuilder.clamp(r) << 16 | FilterBuilder.clamp(g) << 8 | FilterBuilder.clamp(b);
   }

   /** Component c of the pixel: 0 blue, 1 green, 2 red, 3 alpha. */
   private static int part(int p, int c) {
      return p >>> 8 * c & 255;
   }

   /** The pixel at x, y; outside the image it wraps around or takes the nearest edge pixel. */
   private int at(int x, int y, boolean wrap) {
      x = wrap ? Math.floorMod(x, this.width) : Math.max(0, Math.min(this.width - 1, x));
      y = wrap ? Math.floorMod(y, this.height) : Math.max(0, Math.min(this.height - 1, y));
      return this.pixels[y * this.width + x];
   }

   /** Component c (0 blue .. 3 alpha) of every pixel. */
   private float[] plane(int c) {
      float[] plane = new float[this.pixels.length];
      for(int i = 0; i < plane.length; ++i) {
         plane[i] = part(this.pixels[i], c);
      }
      return plane;
   }

   private void setPlane(int c, float[] plane) {
      for(int i = 0; i < plane.length; ++i) {
         this.pixels[i] = this.pixels[i] & ~(255 << 8 * c) | FilterBuilder.clamp(plane[i]) << 8 * c;
      }
   }

   /** Convolves the plane with a kw x kh kernel centred on each pixel, taking the nearest edge pixel outside. */
   private float[] convolve(float[] plane, double[] k, int kw, int kh) {
      float[] out = new float[plane.length];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            double sum = 0.0D;
            for(int j = 0; j < kh; ++j) {
               int row = Math.max(0, Math.min(this.height - 1, y + j - kh / 2)) * this.width;
               for(int i = 0; i < kw; ++i) {
                  if(k[j * kw + i] != 0.0D) {
                     sum += k[j * kw + i] * plane[row + Math.max(0, Math.min(this.width - 1, x + i - kw / 2))];
                  }
               }
            }
            out[y * this.width + x] = (float)sum;
         }
      }
      return out;
   }

   /** The plane convolved with the filter's kernel, in two passes when it is separable. */
   private float[] convolve(float[] plane, FilterBuilder filter) {
      double[] line = filter.separable;
      return line == null ? convolve(plane, filter.kernel, filter.kernelWidth, filter.kernelHeight) : convolve(convolve(plane, line, line.length, 1), line, 1, line.length);
   }

   /**
    * Convolves red, green and blue with the filter's kernel and adds its bias. A kernel whose weights
    * add up to 1 (a blur or a sharpener) acts on alpha too; an edge kernel leaves it.
    */
   public void convolve(FilterBuilder filter) {
      double sum = 0.0D;
      for(double k : filter.kernel) {
         sum += k;
      }
      for(int c = 0; c < (Math.abs(sum - 1.0D) < 1e-6 ? 4 : 3); ++c) {
         float[] plane = convolve(plane(c), filter);
         for(int i = 0; i < plane.length; ++i) {
            plane[i] += filter.bias;
         }
         setPlane(c, plane);
      }
   }

   /** Unsharp masking: each colour moves away from the filter's blur by strength times their difference. */
   public void convolveBlend(FilterBuilder filter, double strength) {
      for(int c = 0; c < 3; ++c) {
         float[] plane = plane(c), blurred = convolve(plane, filter);
         for(int i = 0; i < plane.length; ++i) {
            plane[i] += (float)(strength * (plane[i] - blurred[i]));
         }
         setPlane(c, plane);
      }
   }

   /**
    * Gaussian blur of the radius with the sigma. Channel 3 to 6 (red, green, blue, alpha) blurs that
    * one, any other all three colours; alpha is blurred too unless preserveAlpha.
    */
   public void gaussianBlur(int radius, double sigma, int channel, boolean preserveAlpha) {
      FilterBuilder filter = new FilterBuilder();
      filter.setBlur(radius, sigma);
      for(int c = 0; c < 4; ++c) {
         boolean chosen = channel >= 3 && channel <= 6 ? c == (channel == 6 ? 3 : 5 - channel) : c < 3 || !preserveAlpha;
         if(chosen) {
            setPlane(c, convolve(plane(c), filter));
         }
      }
   }

   /** Mean of the (2 radiusX + 1) x (2 radiusY + 1) box around each pixel. */
   public void boxBlur(int radiusX, int radiusY, int mode) {
      double[] across = new double[2 * radiusX + 1], down = new double[2 * radiusY + 1];
      java.util.Arrays.fill(across, 1.0D / across.length);
      java.util.Arrays.fill(down, 1.0D / down.length);
      for(int c = 0; c < 3; ++c) {
         setPlane(c, convolve(convolve(plane(c), across, across.length, 1), down, 1, down.length));
      }
   }

   /** Bokeh: the disc kernel averages the colours raised to strength, so bright points bloom. */
   public void applySoftFilter(FilterBuilder filter, double strength) {
      double sum = 0.0D;
      for(double k : filter.kernel) {
         sum += k;
      }
      for(int c = 0; c < 3; ++c) {
         float[] plane = plane(c);
         for(int i = 0; i < plane.length; ++i) {
            plane[i] = (float)Math.pow(plane[i] / 255.0D, strength);
         }
         plane = convolve(plane, filter.kernel, filter.kernelWidth, filter.kernelHeight);
         for(int i = 0; i < plane.length; ++i) {
            plane[i] = (float)(255.0D * Math.pow(plane[i] / sum, 1.0D / strength));
         }
         setPlane(c, plane);
      }
   }

   /**
    * Rank filter over the kernel's non-zero taps: each colour takes the rank-th smallest value, so 0 is
    * the minimum, the middle rank the median and the last the maximum.
    */
   public void applyKernel(FilterBuilder filter, int rank) {
      int kw = filter.kernelWidth, kh = filter.kernelHeight, n = 0;
      int[] dx = new int[filter.kernel.length], dy = new int[filter.kernel.length];
      for(int i = 0; i < filter.kernel.length; ++i) {
         if(filter.kernel[i] != 0.0D) {
            dx[n] = i % kw - kw / 2;
            dy[n++] = i / kw - kh / 2;
         }
      }
      int pick = Math.max(0, Math.min(n - 1, rank));
      int[] out = new int[this.pixels.length], values = new int[n];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int p = this.pixels[y * this.width + x] & 0xFF000000;
            for(int c = 0; c < 3; ++c) {
               for(int i = 0; i < n; ++i) {
                  values[i] = part(at(x + dx[i], y + dy[i], false), c);
               }
               java.util.Arrays.sort(values);
               p |= values[pick] << 8 * c;
            }
            out[y * this.width + x] = p;
         }
      }
      this.pixels = out;
   }

   /** Multiplies the colour and alpha of every pixel by the filter's 4 x 4 matrix (rows red, green, blue, alpha). */
   public void applyMatrix(FilterBuilder filter) {
      double[] m = filter.matrix;
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i];
         double[] v = {part(p, 2), part(p, 1), part(p, 0), part(p, 3)};
         double[] o = new double[4];
         for(int r = 0; r < 4; ++r) {
            o[r] = m[r * 4] * v[0] + m[r * 4 + 1] * v[1] + m[r * 4 + 2] * v[2] + m[r * 4 + 3] * v[3];
         }
         this.pixels[i] = pack(o[3], o[0], o[1], o[2]);
      }
   }

   public void desaturate() {
      FilterBuilder filter = new FilterBuilder();
      filter.setGrayscaleMatrix();
      applyMatrix(filter);
   }

   /** Hue 0..360, then lightness and saturation 0..255, of an RGB pixel. */
   private static double[] toHls(int p) {
      double r = part(p, 2) / 255.0D, g = part(p, 1) / 255.0D, b = part(p, 0) / 255.0D;
      double max = Math.max(r, Math.max(g, b)), min = Math.min(r, Math.min(g, b)), d = max - min, l = (max + min) / 2.0D;
      return new double[]{hue(r, g, b, max, d), l * 255.0D, d == 0.0D ? 0.0D : 255.0D * d / (1.0D - Math.abs(2.0D * l - 1.0D))};
   }

   private static double hue(double r, double g, double b, double max, double d) {
      if(d == 0.0D) {
         return 0.0D;
      }
      double h = max == r ? (g - b) / d : (max == g ? (b - r) / d + 2.0D : (r - g) / d + 4.0D);
      return (h * 60.0D + 360.0D) % 360.0D;
   }

   /** The pixel of the hue in degrees, chroma and smallest component, the latter two 0..1. */
   private static int fromChroma(int alpha, double hue, double chroma, double min) {
      double h = (hue % 360.0D + 360.0D) % 360.0D / 60.0D, x = chroma * (1.0D - Math.abs(h % 2.0D - 1.0D));
      double[] rgb;
      switch((int)h) {
      case 0: rgb = new double[]{chroma, x, 0.0D}; break;
      case 1: rgb = new double[]{x, chroma, 0.0D}; break;
      case 2: rgb = new double[]{0.0D, chroma, x}; break;
      case 3: rgb = new double[]{0.0D, x, chroma}; break;
      case 4: rgb = new double[]{x, 0.0D, chroma}; break;
      default: rgb = new double[]{chroma, 0.0D, x};
      }
      return pack(alpha, 255.0D * (rgb[0] + min), 255.0D * (rgb[1] + min), 255.0D * (rgb[2] + min));
   }

   /** Looks the level up in the table and adds the shift, keeping the fraction an identity table keeps. */
   private static double lookUp(int[] table, double level, int shift) {
      int i = FilterBuilder.clamp(level);
      return Math.max(0.0D, Math.min(255.0D, level + table[i] - i + shift));
   }

   /** Shifts hue, then maps saturation and lightness through the HLS tables and adds their shifts. */
   public void applyHlsFilter(FilterBuilder filter) {
      for(int i = 0; i < this.pixels.length; ++i) {
         double[] hls = toHls(this.pixels[i]);
         double l = lookUp(filter.lightnessTable, hls[1], filter.lightness) / 255.0D;
         double chroma = (1.0D - Math.abs(2.0D * l - 1.0D)) * lookUp(filter.saturationTable, hls[2], filter.saturation) / 255.0D;
         this.pixels[i] = fromChroma(part(this.pixels[i], 3), hls[0] + filter.hue, chroma, l - chroma / 2.0D);
      }
   }

   /** Shifts hue and saturation, then maps the value through the value table and adds its shift. */
   public void applyHsvFilter(FilterBuilder filter) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i];
         double r = part(p, 2), g = part(p, 1), b = part(p, 0);
         double max = Math.max(r, Math.max(g, b)), d = max - Math.min(r, Math.min(g, b));
         double v = lookUp(filter.valueTable, max, filter.value) / 255.0D;
         double s = Math.max(0.0D, Math.min(255.0D, (max == 0.0D ? 0.0D : 255.0D * d / max) + filter.saturation)) / 255.0D;
         this.pixels[i] = fromChroma(part(p, 3), hue(r, g, b, max, d) + filter.hue, v * s, v - v * s);
      }
   }

   /** Counts the filter's source (a channel, luminance, or red, green and blue together) into its histogram. */
   public void computeHistogram(FilterBuilder filter) {
      int[] histogram = new int[256];
      for(int p : this.pixels) {
         if(filter.source == FilterBuilder.ALL) {
            ++histogram[part(p, 0)];
            ++histogram[part(p, 1)];
            ++histogram[part(p, 2)];
         } else {
            ++histogram[filter.source == FilterBuilder.LUMINANCE ? luminance(p) : part(p, filter.source == FilterBuilder.ALPHA ? 3 : 5 - filter.source)];
         }
      }
      filter.histogram = histogram;
   }

   /** The histogram of a channel numbered as ImageEffects.getChannelNames. */
   public void computeChannelHistogram(FilterBuilder filter, int channel) {
      if(channel == 1 || channel == 2) {
         computeHlsHistogram(filter, 2 - channel);
      } else {
         filter.source = channel;
         computeHistogram(filter);
      }
   }

   /** Index 0 counts HLS saturation, 1 lightness. */
   public void computeHlsHistogram(FilterBuilder filter, int index) {
      int[] histogram = new int[256];
      for(int p : this.pixels) {
         ++histogram[FilterBuilder.clamp(toHls(p)[2 - index])];
      }
      filter.histogram = histogram;
   }

   /** Counts the distinct colours into the filter, for its countLevels. */
   public void analyze(FilterBuilder filter) {
      java.util.BitSet seen = new java.util.BitSet(1 << 24);
      for(int p : this.pixels) {
         seen.set(p & 0xFFFFFF);
      }
      filter.colorCount = seen.cardinality();
   }

   /**
    * With a lookup table, maps each pixel's luminance through it and moves red, green and blue alike.
    * Otherwise a selective local colour average: each pixel takes the mean of the pixels within the
    * filter's radius whose red, green and blue each lie within its threshold of its own; past a radius
    * of 8 every (1 + radius / 8)-th pixel across and down is sampled.
    */
   public void applyChannelFilter(FilterBuilder filter) {
      int[] out = new int[this.pixels.length];
      int t = filter.threshold, step = 1 + filter.radius / 8, r = filter.radius / step * step;
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int p = this.pixels[y * this.width + x];
            if(filter.lookupTable != null) {
               int shift = filter.lookupTable[luminance(p)] - luminance(p);
               out[y * this.width + x] = pack(part(p, 3), part(p, 2) + shift, part(p, 1) + shift, part(p, 0) + shift);
               continue;
            }
            double[] sum = new double[3];
            int n = 0;
            for(int j = -r; j <= r; j += step) {
               for(int i = -r; i <= r; i += step) {
                  int q = at(x + i, y + j, false);
                  if(Math.abs(part(q, 0) - part(p, 0)) <= t && Math.abs(part(q, 1) - part(p, 1)) <= t && Math.abs(part(q, 2) - part(p, 2)) <= t) {
                     for(int c = 0; c < 3; ++c) {
                        sum[c] += part(q, c);
                     }
                     ++n;
                  }
               }
            }
            out[y * this.width + x] = pack(part(p, 3), sum[2] / n, sum[1] / n, sum[0] / n);
         }
      }
      this.pixels = out;
   }

   /**
    * Operation 1, for line drawings: each colour becomes 255 - (c0 * max + c1 * min) of the 5 x 5
    * square around it, the coefficients taken in the order they were added; flat areas stay light
    * and strong edges turn dark.
    */
   public void applyPixelFilter(FilterBuilder filter) {
      double c0 = filter.coefficients.get(0), c1 = filter.coefficients.get(1);
      int[] out = new int[this.pixels.length];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            double[] v = new double[3];
            for(int c = 0; c < 3; ++c) {
               int max = 0, min = 255;
               for(int j = -2; j <= 2; ++j) {
                  for(int i = -2; i <= 2; ++i) {
                     int q = part(at(x + i, y + j, false), c);
                     max = Math.max(max, q);
                     min = Math.min(min, q);
                  }
               }
               v[c] = 255.0D - (c0 * max + c1 * min);
            }
            out[y * this.width + x] = pack(part(this.pixels[y * this.width + x], 3), v[2], v[1], v[0]);
         }
      }
      this.pixels = out;
   }

   private interface Mix {
      double of(double self, double other);
   }

   /** Every colour c of this image and the other's at the same place become mix(c, other). */
   private void mix(EditableImage image, Mix mix) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i], q = image.pixels[i];
         this.pixels[i] = pack(part(p, 3), mix.of(part(p, 2), part(q, 2)), mix.of(part(p, 1), part(q, 1)), mix.of(part(p, 0), part(q, 0)));
      }
   }

   /** Adds the other image's colours, weighted by its alpha. */
   public void addImage(EditableImage image) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i], q = image.pixels[i];
         double w = part(q, 3) / 255.0D;
         this.pixels[i] = pack(part(p, 3), part(p, 2) + w * part(q, 2), part(p, 1) + w * part(q, 1), part(p, 0) + w * part(q, 0));
      }
   }

   /** Subtracts the other image's colours, weighted by its alpha. */
   public void subtractImage(EditableImage image) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i], q = image.pixels[i];
         double w = part(q, 3) / 255.0D;
         this.pixels[i] = pack(part(p, 3), part(p, 2) - w * part(q, 2), part(p, 1) - w * part(q, 1), part(p, 0) - w * part(q, 0));
      }
   }

   public void maxImage(EditableImage image) {
      mix(image, Math::max);
   }

   /** Multiplies by the other image, so its dark lines darken this one. */
   public void merge(EditableImage image) {
      mix(image, (a, b) -> a * b / 255.0D);
   }

   /** Where the edges image is bright this image stays, where it is dark the blurred one shows. */
   public void combine(EditableImage blurred, EditableImage edges) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i], q = blurred.pixels[i];
         double w = luminance(edges.pixels[i]) / 255.0D;
         this.pixels[i] = pack(part(p, 3), w * part(p, 2) + (1.0D - w) * part(q, 2), w * part(p, 1) + (1.0D - w) * part(q, 1), w * part(p, 0) + (1.0D - w) * part(q, 0));
      }
   }

   /** Moves colour and alpha toward the other image's by opacity, 0 to 255. */
   public void blendWithOpacity(EditableImage image, int opacity) {
      double w = opacity / 255.0D;
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i], q = image.pixels[i];
         double[] o = new double[4];
         for(int c = 0; c < 4; ++c) {
            o[c] = part(p, c) + w * (part(q, c) - part(p, c));
         }
         this.pixels[i] = pack(o[3], o[2], o[1], o[0]);
      }
   }

   /** Mode 1 keeps the darker colour of the two, 2 the lighter; any other mode takes the other image. */
   public void blendWithMode(EditableImage image, int mode) {
      if(mode == 1 || mode == 2) {
         mix(image, mode == 1 ? Math::min : Math::max);
      } else {
         setPixels(image);
      }
   }

   /** Lays the other image over this one by its alpha. */
   public void drawOver(EditableImage image) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i], q = image.pixels[i];
         double qa = part(q, 3) / 255.0D, pa = part(p, 3) / 255.0D * (1.0D - qa), a = qa + pa;
         double[] o = new double[3];
         for(int c = 0; c < 3; ++c) {
            o[c] = a == 0.0D ? 0.0D : (part(q, c) * qa + part(p, c) * pa) / a;
         }
         this.pixels[i] = pack(255.0D * a, o[2], o[1], o[0]);
      }
   }

   /** Soft focus: the mask is screened over the image where the mask's alpha is low. */
   public void applyMask(EditableImage mask) {
      for(int i = 0; i < this.pixels.length; ++i) {
         int p = this.pixels[i], q = mask.pixels[i];
         double w = 1.0D - part(q, 3) / 255.0D;
         double[] o = new double[3];
         for(int c = 0; c < 3; ++c) {
            o[c] = part(p, c) + w * (255.0D - (255 - part(p, c)) * (255 - part(q, c)) / 255.0D - part(p, c));
         }
         this.pixels[i] = pack(part(p, 3), o[2], o[1], o[0]);
      }
   }

   public void setAlpha(int alpha) {
      for(int i = 0; i < this.pixels.length; ++i) {
         this.pixels[i] = alpha << 24 | this.pixels[i] & 0xFFFFFF;
      }
   }

   /** Lays the image on white and makes it opaque. */
   public void flattenAlpha() {
      EditableImage image = new EditableImage(this);
      fill(-1);
      drawOver(image);
   }

   /** Pixels of exactly the filter's colour take that colour, alpha included. */
   public void replaceColor(FilterBuilder filter) {
      for(int i = 0; i < this.pixels.length; ++i) {
         if((this.pixels[i] & 0xFFFFFF) == (filter.color & 0xFFFFFF)) {
            this.pixels[i] = filter.color;
         }
      }
   }

   /** Whether each pixel is light: luminance 128 or more. */
   private boolean[] bright() {
      boolean[] bright = new boolean[this.pixels.length];
      for(int i = 0; i < bright.length; ++i) {
         bright[i] = luminance(this.pixels[i]) >= 128;
      }
      return bright;
   }

   /** Whether the pixel at x, y is set, outside the image counting as not. */
   private boolean set(boolean[] on, int x, int y) {
      return x >= 0 && y >= 0 && x < this.width && y < this.height && on[y * this.width + x];
   }

   /**
    * Contour tracing: the figures (dark ones when the filter's colour is white, else light ones) keep
    * their outline and their inside takes the filter's colour. Fill mode 0 counts the four side
    * neighbours, 1 all eight.
    */
   public void fillRegion(FilterBuilder filter) {
      boolean[] bright = bright(), figure = new boolean[bright.length];
      boolean dark = (filter.color & 0xFFFFFF) == 0xFFFFFF;
      for(int i = 0; i < figure.length; ++i) {
         figure[i] = bright[i] != dark;
      }
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            boolean inside = figure[y * this.width + x];
            for(int n = 0; n < 9; ++n) {
               inside &= (filter.fillMode == 0 && n % 2 == 0) || set(figure, x + n % 3 - 1, y + n / 3 - 1);
            }
            if(inside) {
               this.pixels[y * this.width + x] = this.pixels[y * this.width + x] & 0xFF000000 | filter.color & 0xFFFFFF;
            }
         }
      }
   }

   /**
    * Thins the light figures to lines one pixel wide (Zhang and Suen's two sub-steps); the result is
    * white on black. Direction 0 keeps the lines four-connected, 1 eight-connected.
    */
   public void applyDirectional(FilterBuilder filter) {
      boolean[] on = bright();
      for(boolean changed = true; changed; ) {
         changed = false;
         for(int step = 0; step < 2; ++step) {
            java.util.List<Integer> off = new java.util.ArrayList<Integer>();
            for(int y = 0; y < this.height; ++y) {
               for(int x = 0; x < this.width; ++x) {
                  if(!on[y * this.width + x]) {
                     continue;
                  }
                  boolean[] n = {set(on, x, y - 1), set(on, x + 1, y - 1), set(on, x + 1, y), set(on, x + 1, y + 1), set(on, x, y + 1), set(on, x - 1, y + 1), set(on, x - 1, y), set(on, x - 1, y - 1)};
                  int count = 0, turns = 0;
                  for(int k = 0; k < 8; ++k) {
                     count += n[k] ? 1 : 0;
                     turns += !n[k] && n[(k + 1) % 8] ? 1 : 0;
                  }
                  boolean gap = step == 0 ? !(n[0] && n[2] && n[4]) && !(n[2] && n[4] && n[6]) : !(n[0] && n[2] && n[6]) && !(n[0] && n[4] && n[6]);
                  // A four-connected line may not lose a pixel that joins two side neighbours at a corner.
                  boolean corner = filter.direction == 0 && (n[0] && n[2] && !n[1] || n[2] && n[4] && !n[3] || n[4] && n[6] && !n[5] || n[6] && n[0] && !n[7]);
                  if(count >= 2 && count <= 6 && turns == 1 && gap && !corner) {
                     off.add(y * this.width + x);
                  }
               }
            }
            for(int i : off) {
               on[i] = false;
            }
            changed |= !off.isEmpty();
         }
      }
      for(int i = 0; i < on.length; ++i) {
         this.pixels[i] = this.pixels[i] & 0xFF000000 | (on[i] ? 0xFFFFFF : 0);
      }
   }

   /** Grows the canvas by the filter's top, left, bottom and right; the margins are clear or wrap the image round. */
   public void applyMargins(FilterBuilder filter, boolean wrap) {
      int w = this.width + filter.left + filter.right, h = this.height + filter.top + filter.bottom;
      int[] out = new int[w * h];
      for(int y = 0; y < h; ++y) {
         for(int x = 0; x < w; ++x) {
            int sx = x - filter.left, sy = y - filter.top;
            boolean inside = sx >= 0 && sy >= 0 && sx < this.width && sy < this.height;
            out[y * w + x] = inside || wrap ? at(sx, sy, true) : 0;
         }
      }
      this.width = w;
      this.height = h;
      this.pixels = out;
   }

   /** Moves the image by the filter's shift; mode 1 wraps it round, any other leaves the uncovered edge clear. */
   public void shift(FilterBuilder filter, int mode) {
      int[] out = new int[this.pixels.length];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int sx = x - filter.shiftX, sy = y - filter.shiftY;
            boolean inside = sx >= 0 && sy >= 0 && sx < this.width && sy < this.height;
            out[y * this.width + x] = inside || mode == 1 ? at(sx, sy, true) : 0;
         }
      }
      this.pixels = out;
   }

   public void offset(int dx, int dy, int mode) {
      FilterBuilder filter = new FilterBuilder();
      filter.setShift(dx, dy);
      shift(filter, mode);
   }

   /** Pulls the neighbourhood of the filter's origin along its shift, fading out at twice the shift's length. */
   public void warp(FilterBuilder filter, int mode) {
      double reach = 2.0D * Math.hypot(filter.shiftX, filter.shiftY) + 1.0D;
      int[] out = this.pixels.clone();
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            double d = Math.hypot(x - filter.originX, y - filter.originY) / reach, w = d < 1.0D ? (1.0D - d * d) * (1.0D - d * d) : 0.0D;
            out[y * this.width + x] = at((int)Math.round(x - filter.shiftX * w), (int)Math.round(y - filter.shiftY * w), false);
         }
      }
      this.pixels = out;
   }

   /** Fills the image with columns x rows smaller copies of itself; mode 1 mirrors every other copy. */
   public void repeat(int columns, int rows, int mode) {
      int[] out = new int[this.pixels.length];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int sx = x * columns % this.width, sy = y * rows % this.height;
            sx = mode == 1 && x * columns / this.width % 2 == 1 ? this.width - 1 - sx : sx;
            sy = mode == 1 && y * rows / this.height % 2 == 1 ? this.height - 1 - sy : sy;
            out[y * this.width + x] = this.pixels[sy * this.width + sx];
         }
      }
      this.pixels = out;
   }

   /** Mode 0 flips the chosen directions; any other mode mirrors the first half onto the second. */
   public void flip(boolean horizontal, boolean vertical, int mode) {
      int[] out = new int[this.pixels.length];
      for(int y = 0; y < this.height; ++y) {
         for(int x = 0; x < this.width; ++x) {
            int sx = horizontal && (mode == 0 || x >= this.width / 2) ? this.width - 1 - x : x;
            int sy = vertical && (mode == 0 || y >= this.height / 2) ? this.height - 1 - y : y;
            out[y * this.width + x] = this.pixels[sy * this.width + sx];
         }
      }
      this.pixels = out;
   }

   /** Each pixel takes the one displaced from it by dx, dy, mixed with its own colour by mix (1 shows only the displaced). */
   private void displace(double[] dx, double[] dy, boolean wrap, double mix) {
      EditableImage moved = new EditableImage(this);
      for(int i = 0; i < this.pixels.length; ++i) {
         moved.pixels[i] = at(i % this.width + (int)Math.round(dx[i]), i / this.width + (int)Math.round(dy[i]), wrap);
      }
      blendWithOpacity(moved, FilterBuilder.clamp(255.0D * mix));
   }

   /**
    * Without random: glass strips of width scale at the filter's lens angle, each magnifying its strip
    * by the lens strength in percent. With random: every row moves by one random amount across and
    * every column by one down, up to the filter's scatter times scale.
    */
   public void applyLensDistortion(FilterBuilder filter, boolean wrap, double offset, double scale, double mix, int step, boolean random) {
      double[] dx = new double[this.pixels.length], dy = new double[this.pixels.length];
      double[] rows = new double[this.height], columns = new double[this.width];
      for(int i = 0; random && i < Math.max(this.width, this.height); ++i) {
         rows[i % this.height] = (2.0D * filter.random.nextDouble() - 1.0D) * filter.scatterX * scale;
         columns[i % this.width] = (2.0D * filter.random.nextDouble() - 1.0D) * filter.scatterY * scale;
      }
      double cos = Math.cos(Math.toRadians(filter.lensAngle)), sin = Math.sin(Math.toRadians(filter.lensAngle));
      for(int i = 0; i < dx.length; ++i) {
         int x = i % this.width, y = i / this.width;
         if(random) {
            dx[i] = rows[y] + offset;
            dy[i] = columns[x] + offset;
         } else {
            double u = Math.floorMod((long)Math.floor(x * cos + y * sin + offset), Math.max(1L, (long)scale)) - scale / 2.0D;
            double move = -u * (1.0D - 100.0D / filter.lensStrength);
            dx[i] = move * cos;
            dy[i] = move * sin;
         }
      }
      displace(dx, dy, wrap, mix);
   }

   /** Every pixel takes one a random distance away, up to the filter's scatter times scale. */
   public void applyScatterDistortion(FilterBuilder filter, boolean wrap, double offset, double scale, double mix, boolean random) {
      double[] dx = new double[this.pixels.length], dy = new double[this.pixels.length];
      for(int i = 0; i < dx.length; ++i) {
         dx[i] = (2.0D * filter.random.nextDouble() - 1.0D) * filter.scatterX * scale + offset;
         dy[i] = (2.0D * filter.random.nextDouble() - 1.0D) * filter.scatterY * scale + offset;
      }
      displace(dx, dy, wrap, mix);
   }

   /**
    * Displaces each pixel along the bump gradient held by the two images (grey, 128 for none), by
    * up to 8 x weight pixels.
    */
   public void combineGradients(EditableImage horizontal, EditableImage vertical, double weight) {
      double[] dx = new double[this.pixels.length], dy = new double[this.pixels.length];
      for(int i = 0; i < dx.length; ++i) {
         dx[i] = (luminance(horizontal.pixels[i]) - 128) * weight / 16.0D;
         dy[i] = (luminance(vertical.pixels[i]) - 128) * weight / 16.0D;
      }
      displace(dx, dy, false, 1.0D);
   }

   /** Texture 0 dots, 1 rows, 2 columns, any other grain; strength 0 to 255 is how deep it marks the colours. */
   public void applyTexture(FilterBuilder filter, int strength) {
      java.util.Random grain = new java.util.Random(filter.texture);
      for(int i = 0; i < this.pixels.length; ++i) {
         double x = i % this.width * Math.PI / 4.0D, y = i / this.width * Math.PI / 4.0D;
         double t = filter.texture == 0 ? Math.sin(x) * Math.sin(y) : (filter.texture == 1 ? Math.sin(y) : (filter.texture == 2 ? Math.sin(x) : 2.0D * grain.nextDouble() - 1.0D));
         int p = this.pixels[i];
         double d = t * strength / 2.0D;
         this.pixels[i] = pack(part(p, 3), part(p, 2) + d, part(p, 1) + d, part(p, 0) + d);
      }
   }

   /** Puts a copy of the layer into the filter; an opened image has the one layer 0. */
   public void loadLayer(FilterBuilder filter, int layer) {
      if(layer >= 0 && layer < getLayerCount()) {
         filter.layer = new EditableImage(this);
      }
   }

   public void applyLayer(FilterBuilder layer) {
      blend(layer, layer.layerMode, false);
   }

   public void applyLayerComposite(FilterBuilder layer, FilterBuilder blend) {
      blend(layer, blend.layerMode, false);
   }

   /** With the mask blend, mode 1 masks by the layer's darkness instead of its lightness. */
   public void applyLayerBlend(FilterBuilder layer, FilterBuilder blend, int mode) {
      blend(layer, blend.layerMode, mode == 1);
   }

   /**
    * Blends the filter's layer (this image itself when none was loaded) onto the image: normal lays
    * it over, multiply, screen and overlay mix the colours, mask scales alpha by the layer's luminance.
    */
   private void blend(FilterBuilder filter, int mode, boolean invert) {
      EditableImage layer = filter.layer == null ? new EditableImage(this) : filter.layer;
      if(mode == FilterBuilder.MULTIPLY) {
         merge(layer);
      } else if(mode == FilterBuilder.SCREEN) {
         mix(layer, (a, b) -> 255.0D - (255.0D - a) * (255.0D - b) / 255.0D);
      } else if(mode == FilterBuilder.OVERLAY) {
         mix(layer, (a, b) -> a < 128.0D ? 2.0D * a * b / 255.0D : 255.0D - 2.0D * (255.0D - a) * (255.0D - b) / 255.0D);
      } else if(mode == FilterBuilder.MASK) {
         for(int i = 0; i < this.pixels.length; ++i) {
            int light = luminance(layer.pixels[i]);
            this.pixels[i] = part(this.pixels[i], 3) * (invert ? 255 - light : light) / 255 << 24 | this.pixels[i] & 0xFFFFFF;
         }
      } else {
         drawOver(layer);
      }
   }
}
