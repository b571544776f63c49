package app.viewer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Settings of one EditableImage operation: lookup tables, histogram, kernel, colour matrix and the
 * parameters of the geometric and blending passes. EditableImage reads the fields directly.
 */
public class FilterBuilder {
   /** Histogram sources, numbered as ImageEffects.getChannelNames; ALL counts red, green and blue together. */
   static final int ALL = -1, LUMINANCE = 0, RED = 3, GREEN = 4, BLUE = 5, ALPHA = 6;
   /** Blend modes of the layer passes. */
   static final int NORMAL = 0, MULTIPLY = 1, SCREEN = 2, OVERLAY = 3, MASK = 4;

   int[] red = identity(), green = identity(), blue = identity(), alpha = identity();
   int[] histogram = new int[256];
   int source = LUMINANCE;
   int hue, saturation, lightness, value;
   int[] lightnessTable = identity(), saturationTable = identity(), valueTable = identity();
   /** Kernel of kernelWidth x kernelHeight; separable, when set, is the 1-D kernel applied across then down. */
   double[] kernel = {1.0D};
   double[] separable;
   int kernelWidth = 1, kernelHeight = 1, bias;
   double[] matrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
   int color, fillMode, direction, operation, radius, threshold, texture, layerMode, colorCount;
   List<Double> coefficients = new ArrayList<Double>();
   int[] lookupTable;
   int startX, startY, endX, endY, top, left, bottom, right, shiftX, shiftY, originX, originY;
   EditableImage layer;
   double lensAngle, lensStrength, scatterX, scatterY;
   Random random;

   static int[] identity() {
      int[] table = new int[256];
      for(int i = 0; i < 256; ++i) {
         table[i] = i;
      }
      return table;
   }

   static int clamp(double value) {
      return value < 0.0D ? 0 : (value > 255.0D ? 255 : (int)Math.round(value));
   }

   /** A linear contrast curve about the middle: slope (128 + n) / 128, so -256 gives the inverted ramp. */
   public static void adjustCurve(int[] table, int n) {
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp(127.5D + (i - 127.5D) * (128 + n) / 128.0D);
      }
   }

   /** The curve whose slope at the ends is set by an angle in degrees; 45 is the identity. */
   public static void buildCurve(int[] table, double angle) {
      double exponent = Math.tan(Math.toRadians(90.0D - angle));
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp(255.0D * Math.pow(i / 255.0D, exponent));
      }
   }

   /** A curve through the control points {x, y}, joined by straight lines and flat beyond the ends. */
   public static int[] buildCurve(int[][] points, int mode) {
      int[] table = new int[256];
      for(int i = 0; i < 256; ++i) {
         int p = 0;
         while(p < points.length - 1 && points[p + 1][0] < i) {
            ++p;
         }
         if(p == points.length - 1 || i <= points[p][0]) {
            table[i] = clamp(points[p][1]);
         } else {
            int[] a = points[p], b = points[p + 1];
            table[i] = clamp(a[1] + (double)(b[1] - a[1]) * (i - a[0]) / (b[0] - a[0]));
         }
      }
      return table;
   }

   /** Stretches low..high to 0..255. */
   public static void buildStretchTable(int[] table, int low, int high) {
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp((i - low) * 255.0D / Math.max(1, high - low));
      }
   }

   public static void fillGammaCurve(int[] table, double gamma) {
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp(255.0D * Math.pow(i / 255.0D, 1.0D / gamma));
      }
   }

   /** Exposure: every level is multiplied by 2 to the power factor. */
   public static void fillPowerCurve(int[] table, double factor) {
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp(i * Math.pow(2.0D, factor));
      }
   }

   private void setTables(int[] table) {
      this.red = table.clone();
      this.green = table.clone();
      this.blue = table.clone();
   }

   public void resetTables(int n) {
      int[] table = new int[256];
      adjustCurve(table, n);
      setTables(table);
      this.alpha = identity();
   }

   public void resetRedTable() { this.red = identity(); }
   public void resetGreenTable() { this.green = identity(); }
   public void resetBlueTable() { this.blue = identity(); }
   public int[] getRedTable() { return this.red; }
   public int[] getGreenTable() { return this.green; }
   public int[] getBlueTable() { return this.blue; }
   public int[] getAlphaTable() { return this.alpha; }
   public void setRedTable(int[] table) { this.red = table.clone(); }
   public void setGreenTable(int[] table) { this.green = table.clone(); }
   public void setBlueTable(int[] table) { this.blue = table.clone(); }
   public void setAlphaTable(int[] table) { this.alpha = table.clone(); }

   public void setStretchRange(int low, int high) {
      int[] table = new int[256];
      buildStretchTable(table, low, high);
      setTables(table);
   }

   public void setBrightnessContrast(int brightness, int contrast) {
      int[] table = new int[256];
      adjustCurve(table, contrast);
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp(table[i] + brightness);
      }
      setTables(table);
   }

   /** Adds an offset to each of red, green and blue. */
   public void setColorBalance(int r, int g, int b) {
      for(int i = 0; i < 256; ++i) {
         this.red[i] = clamp(i + r);
         this.green[i] = clamp(i + g);
         this.blue[i] = clamp(i + b);
      }
   }

   public void setContrastFactor(double factor) {
      int[] table = new int[256];
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp(127.5D + (i - 127.5D) * factor);
      }
      setTables(table);
   }

   public void setGamma(double gamma) {
      int[] table = new int[256];
      fillGammaCurve(table, gamma);
      setTables(table);
   }

   public void setPosterizeLevels(int levels) {
      int steps = Math.max(1, levels - 1);
      int[] table = new int[256];
      for(int i = 0; i < 256; ++i) {
         table[i] = clamp(Math.round(i * steps / 255.0D) * 255.0D / steps);
      }
      setTables(table);
   }

   /** Levels below threshold become 0 and the others maximum. */
   public void setThreshold(int threshold, int maximum) {
      int[] table = new int[256];
      for(int i = 0; i < 256; ++i) {
         table[i] = i < threshold ? 0 : maximum;
      }
      setTables(table);
   }

   public void selectAllChannels() { this.source = ALL; }
   public void selectLuminance() { this.source = LUMINANCE; }
   public void selectRed() { this.source = RED; }
   public void selectGreen() { this.source = GREEN; }
   public void selectBlue() { this.source = BLUE; }
   public void selectAlpha() { this.source = ALPHA; }
   public int[] getHistogram() { return this.histogram; }
   public void setHistogram(int[] histogram) { this.histogram = histogram.clone(); }

   /** Moves every count of the histogram to the level that the table maps it to. */
   public void applyTable(int[] table) {
      int[] mapped = new int[256];
      for(int i = 0; i < 256; ++i) {
         mapped[table[i]] += this.histogram[i];
      }
      this.histogram = mapped;
   }

   public double getMean() {
      double sum = 0.0D;
      long count = 0L;
      for(int i = 0; i < 256; ++i) {
         sum += (double)i * this.histogram[i];
         count += this.histogram[i];
      }
      return count == 0L ? 0.0D : sum / count;
   }

   public void init() {
      this.histogram = new int[256];
      this.colorCount = 0;
   }

   /** The number of distinct colours that EditableImage.analyze found. */
   public int countLevels() { return this.colorCount; }

   public void resetHls() {
      this.hue = this.saturation = this.lightness = 0;
      this.lightnessTable = identity();
      this.saturationTable = identity();
   }

   public void resetHsv() {
      this.hue = this.saturation = this.value = 0;
      this.valueTable = identity();
   }

   public void setHue(int hue) { this.hue = hue; }
   public void setSaturation(int saturation) { this.saturation = saturation; }
   public void setLightness(int lightness) { this.lightness = lightness; }
   public void setValue(int value) { this.value = value; }
   public int[] getLightnessTable() { return this.lightnessTable; }
   public int[] getSaturationTable() { return this.saturationTable; }
   public int[] getValueTable() { return this.valueTable; }
   public void setLightnessTable(int[] table) { this.lightnessTable = table.clone(); }
   public void setSaturationTable(int[] table) { this.saturationTable = table.clone(); }
   public void setValueTable(int[] table) { this.valueTable = table.clone(); }

   public void setKernel(double[] kernel, int width, int height) {
      this.kernel = kernel.clone();
      this.kernelWidth = width;
      this.kernelHeight = height;
      this.separable = null;
   }

   /** A square kernel made of the 1-D kernel across and down, which convolve runs in two passes. */
   private void setSeparable(double[] line) {
      int n = line.length;
      double[] square = new double[n * n];
      for(int i = 0; i < square.length; ++i) {
         square[i] = line[i / n] * line[i % n];
      }
      setKernel(square, n, n);
      this.separable = line;
   }

   /** Gaussian kernel of 2 * radius + 1 taps. */
   public void setBlur(int radius, double sigma) {
      double[] line = new double[2 * Math.max(0, radius) + 1];
      double sum = 0.0D;
      for(int i = 0; i < line.length; ++i) {
         int d = i - line.length / 2;
         sum += line[i] = sigma <= 0.0D ? 1.0D : Math.exp(-d * d / (2.0D * sigma * sigma));
      }
      for(int i = 0; i < line.length; ++i) {
         line[i] /= sum;
      }
      setSeparable(line);
   }

   /** The mean of a size x size square. */
   public void setAreaKernel(int size) {
      double[] line = new double[Math.max(1, size)];
      java.util.Arrays.fill(line, 1.0D / line.length);
      setSeparable(line);
   }

   /** A disc of the radius, every tap weighted alike. */
   public void setSoftness(int radius) {
      int n = 2 * radius + 1;
      double[] disc = new double[n * n];
      for(int i = 0; i < disc.length; ++i) {
         int dx = i % n - radius, dy = i / n - radius;
         disc[i] = dx * dx + dy * dy <= radius * radius ? 1.0D : 0.0D;
      }
      setKernel(disc, n, n);
   }

   /** Mode 0 weighs the four side neighbours against the centre, any other mode all eight. */
   public void setSharpen(double amount, int mode) {
      double[] k = new double[9];
      for(int i = 0; i < 9; ++i) {
         k[i] = i == 4 ? 0.0D : (mode == 0 && i % 2 == 0 ? 0.0D : -amount);
      }
      k[4] = 1.0D + amount * (mode == 0 ? 4 : 8);
      setKernel(k, 3, 3);
   }

   public void setEdgeEnhance(double amount, int kind) {
      setSharpen(amount, kind);
   }

   /** Direction 0 differentiates across, 1 down; each kernel's positive weights add up to 1. */
   private void setGradient(double[] across, int direction) {
      double[] k = new double[9];
      for(int i = 0; i < 9; ++i) {
         k[i] = direction == 0 ? across[i] : across[i % 3 * 3 + i / 3];
      }
      setKernel(k, 3, 3);
   }

   public void setSobelKernel(int direction) {
      setGradient(new double[]{-0.25, 0, 0.25, -0.5, 0, 0.5, -0.25, 0, 0.25}, direction);
   }

   public void setPrewittKernel(int direction) {
      double t = 1.0D / 3.0D;
      setGradient(new double[]{-t, 0, t, -t, 0, t, -t, 0, t}, direction);
   }

   public void setRobertsKernel(int direction) {
      setKernel(direction == 0 ? new double[]{0, 0, 0, 0, 1, 0, 0, 0, -1} : new double[]{0, 0, 0, 0, 0, 1, 0, -1, 0}, 3, 3);
   }

   public void setScharrKernel(int direction) {
      setGradient(new double[]{-3.0 / 16, 0, 3.0 / 16, -10.0 / 16, 0, 10.0 / 16, -3.0 / 16, 0, 3.0 / 16}, direction);
   }

   public void setLaplacianKernel(int mode) {
      setKernel(new double[]{0, 0.25, 0, 0.25, -1, 0.25, 0, 0.25, 0}, 3, 3);
   }

   /** Kirsch's compass kernels; direction 0 to 7 turns the three strong taps by 45 degrees each. */
   public void setCompassKernel(int direction) {
      int[] ring = {0, 1, 2, 5, 8, 7, 6, 3};
      double[] k = new double[9];
      for(int i = 0; i < 8; ++i) {
         k[ring[(i + direction) % 8]] = i < 3 ? 5.0D / 15.0D : -3.0D / 15.0D;
      }
      setKernel(k, 3, 3);
   }

   public void scaleKernel(double factor) {
      for(int i = 0; i < this.kernel.length; ++i) {
         this.kernel[i] *= factor;
      }
      this.separable = null;
   }

   public void setBias(int bias) { this.bias = bias; }

   /** Scales red, green, blue and alpha by their factors. */
   public void setColorMatrix(double a, double r, double g, double b) {
      this.matrix = new double[]{r, 0, 0, 0, 0, g, 0, 0, 0, 0, b, 0, 0, 0, 0, a};
   }

   /** As setColorMatrix with the colour factors divided by their mean, so grey keeps its level. */
   public void setNormalizedColorMatrix(double a, double r, double g, double b) {
      double mean = (r + g + b) / 3.0D;
      double scale = mean == 0.0D ? 0.0D : 1.0D / mean;
      setColorMatrix(a, r * scale, g * scale, b * scale);
   }

   /** Turns every pixel to its luminance grey. */
   public void setGrayscaleMatrix() {
      double[] grey = {0.299D, 0.587D, 0.114D, 0.0D};
      this.matrix = new double[16];
      for(int i = 0; i < 12; ++i) {
         this.matrix[i] = grey[i % 4];
      }
      this.matrix[15] = 1.0D;
   }

   public void setColor(int color) { this.color = color; }
   public void setFillMode(int mode) { this.fillMode = mode; }
   public void setDirection(int direction) { this.direction = direction; }
   public void setOperation(int operation) { this.operation = operation; }
   public void addCoefficient(double coefficient) { this.coefficients.add(coefficient); }
   public void setRadius(int radius) { this.radius = radius; }
   public void setThreshold(int threshold) { this.threshold = threshold; }
   public void setLookupTable(int[] table) { this.lookupTable = table; }

   public void resetSettings() {
      this.lookupTable = null;
      this.radius = this.threshold = this.operation = 0;
      this.coefficients.clear();
   }

   public void setStart(int x, int y) { this.startX = x; this.startY = y; }
   public void setEnd(int x, int y) { this.endX = x; this.endY = y; }
   public void setTop(int top) { this.top = top; }
   public void setLeft(int left) { this.left = left; }
   public void setBottom(int bottom) { this.bottom = bottom; }
   public void setRight(int right) { this.right = right; }
   public void setShift(int dx, int dy) { this.shiftX = dx; this.shiftY = dy; }
   public void setOrigin(int x, int y) { this.originX = x; this.originY = y; }
   public void setTexture(int texture) { this.texture = texture; }
   public void setLayerMode(int mode) { this.layerMode = mode; }
   public void useMaskBlend() { this.layerMode = MASK; }
   public void useScreenBlend() { this.layerMode = SCREEN; }
   public void useOverlayBlend() { this.layerMode = OVERLAY; }

   /** Glass lines at the angle in degrees, magnifying by strength percent. */
   public void setLensStrength(double angle, int strength) {
      this.lensAngle = angle;
      this.lensStrength = strength;
   }

   /** Random displacement up to x and y pixels, repeatable for the seed. */
   public void setScatter(double x, double y, int seed) {
      this.scatterX = x;
      this.scatterY = y;
      this.random = new Random(seed);
   }

   public void release() {
      this.random = null;
   }
}
