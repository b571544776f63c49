/*
 * Applies image effects to EditableImage objects through static methods, and keeps viewer window,
 * canvas and text-drawing settings in instance fields. Most effects fill a fresh FilterBuilder
 * with tables, kernels or matrices and pass it to one EditableImage call. Composite effects copy
 * the image, work on the copy, merge it back and dispose of it. The range, gamma, power, invert
 * and posterize effects end in applyCurve, whose channel numbers match getHistogram and
 * getChannelNames, while oil paint, median cut, mode, bilateral and a few others work on packed
 * ARGB arrays taken by readPixels and stored by writePixels. loadSettings sets defaults and then
 * overrides them from ov.ini in the working directory, and saveSettings writes the same keys back.
 */
package app.viewer;

import app.io.ImageWriterUtil;
import app.util.IniFile;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The instance fields hold the settings that loadSettings and saveSettings move to and from
 * ov.ini; the effect methods are static and cannot read them.
 */
public class ImageEffects {
   /**
    * Window size in pixels, 400 by 300 by default; screenX and screenY default to the position
    * that centres a window of that default size in the usable screen area.
    */
   public int width;
   public int height;
   public int screenX;
   public int screenY;
   /**
    * These int settings are stored as decimal text and read back with Integer.parseInt;
    * canvasResize, resizeSmoothing, borderline, menubar and askClear default to 1,
    * canvasBackground, alwaysOnTop and zoomSave to 0, and zoomSize to 100.
    */
   public int canvasBackground;
   public int canvasResize;
   public int resizeSmoothing;
   public int borderline;
   public int menubar;
   public int alwaysOnTop;
   /**
    * zoomSize is read from the file only when zoomSave there is 1, but saveSettings writes both
    * whatever their values.
    */
   public int zoomSave;
   public int zoomSize;
   public int askClear;
   /**
    * Text defaults are an empty font name, style 0, size 24 and antialias 1; applyText takes the
    * same kinds of values as parameters from its caller and does not read these fields.
    */
   public String fontName;
   public int fontStyle;
   public int fontSize;
   public int antialias;
   public int letterSpacing;
   public int lineHeight;
   /**
    * Packed ARGB as applyText unpacks it; the default -16777216 is 0xFF000000, alpha 255 with red,
    * green and blue 0.
    */
   public int drawTextColor;
   public String backgroundName;
   public int baseColor;
   public int secondColor;
   public int borderColor;
   public int latticeSize;
   public int backgroundType;

   // A positive amount cuts that many levels off both ends of the tone range.
   public static final void applyRangeCurve(EditableImage image, int amount, int channel) {
      // Positive amounts build a four-point curve (0,0), (amount,0), (high,255), (255,255). With
      // amount 20, high is 235; with amount 200, 255 - 200 = 55 is raised to 201 so the third
      // point stays right of the second.
      int[] curve;
      if(amount > 0) {
         int[][] points = new int[4][2];
         points[1][0] = amount;
         points[2][0] = clamp(255 - amount, amount + 1, 255);
         points[2][1] = 255;
         points[3][0] = 255;
         points[3][1] = 255;
         curve = FilterBuilder.buildCurve(points, 0);
      } else {
         // Zero or negative amounts start from an all-zero table and let adjustCurve shape it, the
         // same call applyInvertCurve makes with -256.
         curve = new int[256];
         FilterBuilder.adjustCurve(curve, amount);
      }

      // The finished table goes through applyCurve, so channel uses the numbering of
      // getChannelNames and values outside 0..6 change nothing.
      applyCurve(image, curve, channel);
   }

   public static final void applyGammaCurve(EditableImage image, double gamma, int channel) {
      // Only the source of the table differs from applyRangeCurve; the channel routing is the same
      // applyCurve call.
      int[] curve = new int[256];
      FilterBuilder.fillGammaCurve(curve, gamma);
      applyCurve(image, curve, channel);
   }

   public static final void applyPowerCurve(EditableImage image, double factor, int channel) {
      int[] curve = new int[256];
      FilterBuilder.fillPowerCurve(curve, factor);
      applyCurve(image, curve, channel);
   }

   public static final void applyBrightnessContrast(EditableImage image, int brightness, int contrast) {
      // Brightness and contrast reach the whole image in one applyFilter pass; unlike the curve
      // methods there is no channel choice.
      FilterBuilder filter = new FilterBuilder();
      filter.setBrightnessContrast(brightness, contrast);
      image.applyFilter(filter);
   }

   public static final void applyColorBalance(EditableImage image, int red, int green, int blue) {
      // All three colour offsets travel in one builder and one applyFilter pass.
      FilterBuilder filter = new FilterBuilder();
      filter.setColorBalance(red, green, blue);
      image.applyFilter(filter);
   }

   public static final void applyInvertCurve(EditableImage image, int channel) {
      int[] curve = new int[256];
      // -256 is also the amount applyBlurMask passes to adjustCurve for its alpha table.
      FilterBuilder.adjustCurve(curve, -256);
      applyCurve(image, curve, channel);
   }

   /**
    * Source numbers match applyCurve channels and the getChannelNames order. 0 is luminance, 1 is
    * HLS index 1 (the lightness table in applyCurve), 2 is HLS index 0 (saturation), and 3 to 6
    * are red, green, blue and alpha. Any other value computes no histogram before it is read.
    */
   public static final int[] getHistogram(EditableImage image, int source) {
      // The compute call fills this builder and the result is read back from it; sources 1 and 2
      // need no select call because computeHlsHistogram takes the HLS index itself.
      FilterBuilder filter = new FilterBuilder();
      if(source == 0) {
         filter.selectLuminance();
         image.computeHistogram(filter);
      } else if(source == 1) {
         image.computeHlsHistogram(filter, 1);
      } else if(source == 2) {
         image.computeHlsHistogram(filter, 0);
      } else if(source == 3) {
         filter.selectRed();
         image.computeHistogram(filter);
      } else if(source == 4) {
         filter.selectGreen();
         image.computeHistogram(filter);
      } else if(source == 5) {
         filter.selectBlue();
         image.computeHistogram(filter);
      } else if(source == 6) {
         filter.selectAlpha();
         image.computeHistogram(filter);
      }

      return filter.getHistogram();
   }

   /**
    * Labels are indexed by the same numbers as getHistogram sources and applyCurve channels, so their
    * order is fixed.
    */
   public static final String[] getChannelNames() {
      return new String[]{"輝度(RGB)", "彩度(HLS->L)", "明度(HLS->S)", "赤成分", "緑成分", "青成分", "透明度成分"};
   }

   public static final void applyCurve(EditableImage image, int[] curve, int channel) {
      FilterBuilder filter = new FilterBuilder();
      // Channel 0 puts the same curve on red, green and blue and sets no alpha table. Each RGB
      // branch calls resetTables(0) first and each HLS branch resetHls, so only the tables named
      // in the branch are set by this method.
      if(channel == 0) {
         filter.resetTables(0);
         filter.setRedTable(curve);
         filter.setGreenTable(curve);
         filter.setBlueTable(curve);
         image.applyFilter(filter);
      } else if(channel == 1) {
         filter.resetHls();
         filter.setLightnessTable(curve);
         image.applyHlsFilter(filter);
      } else if(channel == 2) {
         filter.resetHls();
         filter.setSaturationTable(curve);
         image.applyHlsFilter(filter);
      } else if(channel == 3) {
         filter.resetTables(0);
         filter.setRedTable(curve);
         image.applyFilter(filter);
      } else if(channel == 4) {
         filter.resetTables(0);
         filter.setGreenTable(curve);
         image.applyFilter(filter);
      } else if(channel == 5) {
         filter.resetTables(0);
         filter.setBlueTable(curve);
         image.applyFilter(filter);
      } else if(channel == 6) {
         filter.resetTables(0);
         filter.setAlphaTable(curve);
         image.applyFilter(filter);
      }

   }

   /**
    * Adds every bin; it gives the pixel total for equalizeCurve and the thousandth cut-offs of
    * findLowIndex and findHighIndex.
    */
   private static int sumCounts(int[] histogram) {
      int total = 0;

      for(int i = 0; i < histogram.length; ++i) {
         total += histogram[i];
      }

      return total;
   }

   /**
    * Cumulative-histogram equalisation in steps of 2: step is one 128th of the pixel count, and
    * when the running count passes the threshold, the output level rises by 2 and the threshold by
    * one step. The count can at most equal 128 steps, so there are at most 127 rises and the top
    * level is 254. An empty histogram gives step and threshold 0, the count never exceeds 0, and
    * every entry maps to 0.
    */
   private static int[] equalizeCurve(int[] histogram) {
      int[] curve = new int[256];
      int count = 0;
      int total = sumCounts(histogram);
      double step = total / 128.0D;
      double level = 0.0D;
      double threshold = step;

      for(int i = 0; i < 256; ++i) {
         count += histogram[i];
         // The entry is written before the check, so a rise takes effect from the next input
         // level, and one level brings at most one rise however many thresholds its bin passes.
         // With 1280 pixels (step 10) and 25 at level 0, curve[0] is 0 and curve[1] is 2, and if
         // level 1 is empty, curve[2] is 4, because 25 still exceeds the raised threshold 20.
         curve[i] = clamp((int)Math.round(level), 0, 255);
         if(count > threshold) {
            level += 2.0D;
            threshold += step;
         }
      }

      return curve;
   }

   /**
    * Returns the first level, scanning up from 0, where the running count exceeds a thousandth of
    * the total (integer division). With 50000 pixels the cut is 50, so counts 10, 30, 20 at levels
    * 0 to 2 give 2. The scan stops at 254, and when no level qualifies, as with an empty
    * histogram, the result is 0.
    */
   public static final int findLowIndex(int[] histogram) {
      int index = 0;
      int count = 0;
      int threshold = sumCounts(histogram) / 1000;

      for(int i = 0; i < 255; ++i) {
         if((count += histogram[i]) > threshold) {
            index = i;
            break;
         }
      }

      return index;
   }

   /**
    * The same cut-off scanned down from 255 to 0, giving the highest level at which the count from
    * the top exceeds a thousandth of the total; it too returns 0 when none does.
    */
   public static final int findHighIndex(int[] histogram) {
      int index = 0;
      int count = 0;
      int threshold = sumCounts(histogram) / 1000;

      for(int i = 255; i >= 0; --i) {
         if((count += histogram[i]) > threshold) {
            index = i;
            break;
         }
      }

      return index;
   }

   public static final void applyEqualizeSaturation(EditableImage original) {
      FilterBuilder filter = new FilterBuilder();
      // HLS histogram index 0 pairs with the saturation table here, matching getHistogram and
      // applyCurve.
      original.computeHlsHistogram(filter, 0);
      // The histogram comes from the unchanged image before resetHls, and the reset builder then
      // carries only the new saturation table into the pass.
      int[] lookup = equalizeCurve(filter.getHistogram());
      filter.resetHls();
      filter.setSaturationTable(lookup);
      original.applyHlsFilter(filter);
   }

   public static final void applyEqualizeLuma(EditableImage original) {
      FilterBuilder filter = new FilterBuilder();
      // Index 1 pairs with the lightness table, as source 1 and channel 1 do in getHistogram and
      // applyCurve.
      original.computeHlsHistogram(filter, 1);
      int[] lookup = equalizeCurve(filter.getHistogram());
      filter.resetHls();
      filter.setLightnessTable(lookup);
      original.applyHlsFilter(filter);
   }

   public static final void applyEqualizePerChannel(EditableImage original) {
      FilterBuilder filter = new FilterBuilder();
      filter.resetTables(0);
      filter.resetRedTable();
      filter.resetGreenTable();
      filter.resetBlueTable();
      filter.selectRed();
      // No table is applied until the single applyFilter at the end, so all three histograms come
      // from the original image and each channel is equalised on its own counts.
      original.computeHistogram(filter);
      int[] red = equalizeCurve(filter.getHistogram());
      filter.selectGreen();
      original.computeHistogram(filter);
      int[] green = equalizeCurve(filter.getHistogram());
      filter.selectBlue();
      original.computeHistogram(filter);
      int[] blue = equalizeCurve(filter.getHistogram());
      filter.setRedTable(red);
      filter.setGreenTable(green);
      filter.setBlueTable(blue);
      original.applyFilter(filter);
   }

   /**
    * Adds hue, saturation and brightness through HSV and HLS passes. Outside the brightness -256
    * case, the branches send a positive saturation to an HLS pass and any other saturation to an
    * HSV pass, and a positive brightness becomes HLS lightness while any other becomes HSV value.
    * Brightness 30 with saturation 0 runs an HLS pass with hue and lightness, then an HSV pass
    * with saturation; brightness -10 with saturation 20 runs an HSV pass with hue and value, then
    * an HLS pass with saturation.
    */
   public static final void applyHsbAdd(EditableImage image, int hue, int saturation, int brightness) {
      FilterBuilder filter = new FilterBuilder();
      filter.resetHsv();
      filter.resetHls();
      filter.setHue(hue);
      filter.setSaturation(saturation);
      // Brightness -256 instead reshapes the HSV value table with adjustCurve; the hue and
      // saturation set above ride in that HSV pass unless saturation is positive.
      if(brightness == -256) {
         if(saturation > 0) {
            // With a positive saturation the HSV side is reset, so that pass carries the value
            // table alone, and hue and saturation are applied once, in the HLS pass below.
            filter.resetHsv();
         }

         int[] table = filter.getValueTable();
         FilterBuilder.adjustCurve(table, brightness);
         filter.setValueTable(table);
         image.applyHsvFilter(filter);
         if(saturation > 0) {
            filter.resetHls();
            filter.setHue(hue);
            filter.setSaturation(saturation);
            image.applyHlsFilter(filter);
         }
      } else if(brightness > 0) {
         if(saturation > 0) {
            filter.setLightness(brightness);
            image.applyHlsFilter(filter);
         } else {
            filter.resetHls();
            filter.setHue(hue);
            filter.setLightness(brightness);
            image.applyHlsFilter(filter);
            filter.resetHsv();
            filter.setSaturation(saturation);
            image.applyHsvFilter(filter);
         }
      } else if(saturation > 0) {
         filter.resetHsv();
         filter.setHue(hue);
         filter.setValue(brightness);
         image.applyHsvFilter(filter);
         filter.resetHls();
         filter.setSaturation(saturation);
         image.applyHlsFilter(filter);
      } else {
         filter.setValue(brightness);
         image.applyHsvFilter(filter);
      }

   }

   public static final void applySbContrast(EditableImage image, int lightness, int saturation) {
      FilterBuilder filter = new FilterBuilder();
      filter.resetHls();
      // The reset tables are fetched, shaped in place by adjustCurve and set back, so both curves
      // reach the image in a single HLS pass.
      int[] table = filter.getLightnessTable();
      FilterBuilder.adjustCurve(table, lightness);
      filter.setLightnessTable(table);
      table = filter.getSaturationTable();
      FilterBuilder.adjustCurve(table, saturation);
      filter.setSaturationTable(table);
      image.applyHlsFilter(filter);
   }

   public static final void applyBlurMask(EditableImage image, int radius, double strength, int hue, int saturation, int value) {
      // Blur and colour changes work on a copy, which then serves as the mask for the untouched
      // image and is disposed before System.gc is requested.
      EditableImage mask = new EditableImage(image);
      mask.gaussianBlur(radius, strength, 0, true);
      FilterBuilder filter = new FilterBuilder();
      filter.resetTables(0);
      int[] table = filter.getAlphaTable();
      // -256 reshapes the mask's alpha table before the HSV shift, so applyMask gets a mask whose
      // alpha and colour were both altered.
      FilterBuilder.adjustCurve(table, -256);
      filter.setAlphaTable(table);
      mask.applyFilter(filter);
      filter.resetHsv();
      filter.setHue(hue);
      filter.setSaturation(saturation);
      filter.setValue(value);
      mask.applyHsvFilter(filter);
      image.applyMask(mask);
      mask.dispose();
      System.gc();
   }

   public static final void applyBlur(EditableImage image, int radius) {
      FilterBuilder filter = new FilterBuilder();
      filter.setBlur(radius, radius);
      image.convolve(filter);
   }

   public static final void applyBokeh(EditableImage image, int radius, double strength) {
      // At strength 1.0 or below, strength is ignored and a plain applyBlur runs.
      if(strength <= 1.0D) {
         applyBlur(image, radius);
      } else {
         FilterBuilder filter = new FilterBuilder();
         filter.setSoftness(radius);
         image.applySoftFilter(filter, strength);
      }
   }

   public static final void applySharpen(EditableImage image, double amount) {
      FilterBuilder filter = new FilterBuilder();
      filter.setSharpen(amount, 0);
      image.convolve(filter);
   }

   /**
    * With flatten, the alpha-flattened copy is both blurred and blended, and its pixels then
    * replace the source's; without it, a plain copy is blurred and blended straight into the
    * source. Either way every temporary image is disposed before System.gc.
    */
   public static final void applyAntiAliasing(EditableImage source, double strength, int repeats, int mode, boolean flatten) {
      FilterBuilder filter = new FilterBuilder();
      EditableImage flattened = null;
      EditableImage blurred;
      if(flatten) {
         flattened = new EditableImage(source);
         flattened.flattenAlpha();
         blurred = new EditableImage(flattened);
      } else {
         blurred = new EditableImage(source);
      }

      // Here setBlur takes a repeat count and a strength, where applyBlur passes its radius for
      // both arguments.
      filter.setBlur(repeats, strength);
      blurred.convolve(filter);
      if(flatten) {
         flattened.blendWithMode(blurred, mode);
         blurred.dispose();
         source.setPixels(flattened);
         flattened.dispose();
      } else {
         source.blendWithMode(blurred, mode);
         blurred.dispose();
      }

      System.gc();
   }

   public static final void applyWarpsharp(EditableImage source, double scale, int radius, int blur) {
      // Weight is scale / 40: scale 40 gives 1.0 and scale 10 gives 0.25. A radius of 0 or less
      // returns before any copy is made.
      double weight = scale * 0.025D;
      if(radius <= 0) {
         return;
      }

      EditableImage horizontal = new EditableImage(source);
      applyGrayscale(horizontal);
      if(blur > 1) {
         applyBlur(horizontal, blur);
      }

      FilterBuilder filter = new FilterBuilder();
      filter.setBias(128);
      // A linear ramp centred on the middle tap: radius 5 gives -2, -1, 0, 1, 2, and radius 4
      // gives -2, -1, 0, 1, with one tap more on the negative side.
      double[] kernel = new double[radius];

      for(int i = 0; i < radius; ++i) {
         kernel[i] = i - (radius >> 1);
      }

      // The same ramp is set first with dimensions radius by 1 and later 1 by radius, for the
      // horizontal and vertical passes.
      filter.setKernel(kernel, radius, 1);
      // Take the vertical copy before the horizontal pass convolves. Otherwise the vertical
      // gradient would start from already-filtered pixels instead of the same grey image.
      EditableImage vertical = new EditableImage(horizontal);
      horizontal.convolve(filter);
      filter.setKernel(kernel, 1, radius);
      vertical.convolve(filter);
      // combineGradients gets both filtered grey images and the weight; the two copies are
      // disposed right after.
      source.combineGradients(horizontal, vertical, weight);
      horizontal.dispose();
      vertical.dispose();
      System.gc();
   }

   public static final void applyEdgeDetect(EditableImage source, int operator, int output, int blur, double strength, int levels) {
      EditableImage edges = new EditableImage(source);
      // scale starts at strength and, when a blur runs, is multiplied by 0.75 times the blur:
      // strength 1 with blur 4 gives 3.0. Blur 0 or 1 leaves both the image and scale alone.
      double scale = strength;
      FilterBuilder filter = new FilterBuilder();
      applyGrayscale(edges);
      if(blur > 1) {
         applyBlur(edges, blur);
         scale *= blur * 0.75D;
      }

      // Operators 0, 2, 3 and 5 sum four passes: kernel A, A with factor -1, kernel B and B with
      // factor -1. Operator 1 runs one negated Laplacian, and every other value, such as 4 or 6,
      // takes the eight compass directions.
      if(operator == 0 || operator == 2 || operator == 3 || operator == 5) {
         // original keeps the grey image as it was before edges is convolved, and pass is restored
         // from it before each later pass, so every pass reads the same input.
         EditableImage original = new EditableImage(edges);
         EditableImage pass = new EditableImage(edges);
         // First-kernel factors are Sobel 15, Prewitt 6, Roberts 5 and Scharr 10; for the second
         // kernel Sobel and Scharr keep theirs while Prewitt drops to 1.4 and Roberts to 0.8. Each
         // is multiplied by scale.
         if(operator == 0) {
            filter.setSobelKernel(0);
            filter.scaleKernel(scale * 15.0D);
         } else if(operator == 2) {
            filter.setPrewittKernel(0);
            filter.scaleKernel(scale * 6.0D);
         } else if(operator == 3) {
            filter.setRobertsKernel(0);
            filter.scaleKernel(scale * 5.0D);
         } else {
            filter.setScharrKernel(0);
            filter.scaleKernel(scale * 10.0D);
         }

         edges.convolve(filter);
         // The kernel just scaled is reused with factor -1, so this pass catches the opposite sign
         // of the same direction.
         filter.scaleKernel(-1.0D);
         pass.convolve(filter);
         edges.addImage(pass);
         pass.copyPixels(original);
         if(operator == 0) {
            filter.setSobelKernel(1);
            filter.scaleKernel(scale * 15.0D);
         } else if(operator == 2) {
            filter.setPrewittKernel(1);
            filter.scaleKernel(scale * 1.4D);
         } else if(operator == 3) {
            filter.setRobertsKernel(1);
            filter.scaleKernel(scale * 0.8D);
         } else {
            filter.setScharrKernel(1);
            filter.scaleKernel(scale * 10.0D);
         }

         pass.convolve(filter);
         edges.addImage(pass);
         pass.copyPixels(original);
         filter.scaleKernel(-1.0D);
         pass.convolve(filter);
         edges.addImage(pass);
         original.dispose();
         pass.dispose();
      } else if(operator != 1) {
         EditableImage original = new EditableImage(edges);
         // pass starts blank because each loop turn overwrites it from original before convolving.
         EditableImage pass = new EditableImage(original.getWidth(), original.getHeight(), 0);
         filter.setCompassKernel(0);
         filter.scaleKernel(scale);
         // Direction 0 goes straight into edges; each later direction is convolved on a fresh copy
         // and merged with maxImage.
         edges.convolve(filter);

         // remaining compass directions, keeping the strongest response
         for(int direction = 1; direction < 8; ++direction) {
            pass.copyPixels(original);
            filter.setCompassKernel(direction);
            filter.scaleKernel(scale);
            pass.convolve(filter);
            edges.maxImage(pass);
         }
         original.dispose();
         pass.dispose();
      } else {
         // The Laplacian is scaled by scale * 30 and then by -1 before its single pass.
         filter.setLaplacianKernel(0);
         filter.scaleKernel(scale * 30.0D);
         filter.scaleKernel(-1.0D);
         edges.convolve(filter);
      }

      System.gc();
      // The edge map is made opaque before levels and compositing, whatever alpha the convolutions
      // left.
      edges.setAlpha(255);
      // A nonzero levels posterizes the grey edges with applyGrayLevels; 0 keeps them continuous.
      if(levels != 0) {
         applyGrayLevels(edges, levels);
      }

      // Output 0 subtracts the edges from opaque white (-1, every bit set), and 1 adds them to
      // opaque black (-16777216); 2 adds them to the picture itself, and every other value
      // subtracts them from it.
      if(output == 0) {
         source.fill(-1);
         source.subtractImage(edges);
      } else if(output == 1) {
         source.fill(-16777216);
         source.addImage(edges);
      } else if(output == 2) {
         source.addImage(edges);
      } else {
         source.subtractImage(edges);
      }

      edges.dispose();
      System.gc();
   }

   public static final void applyOutlineBlur(EditableImage source, int output, int operator, double strength, int radius) {
      EditableImage edges = new EditableImage(source);
      // Edges come from a copy with a blur of radius / 2 + 1: radius 6 gives 4, while radius 0 or
      // 1 gives 1, which applyEdgeDetect skips. levels 0 keeps them unposterized.
      applyEdgeDetect(edges, operator, output, radius / 2 + 1, strength, 0);
      EditableImage blurred = new EditableImage(source);
      applyBlur(blurred, radius);
      // combine gets the blurred copy and the edge map together; both copies are disposed
      // afterwards.
      source.combine(blurred, edges);
      blurred.dispose();
      edges.dispose();
      System.gc();
   }

   public static final void applyContrast(EditableImage source, double amount) {
      FilterBuilder filter = new FilterBuilder();
      // setEdgeEnhance takes amount with second argument 1; applyReduction and applyExpansion call
      // the same setter with 1.0 and 0 or 1 chosen by kind.
      filter.setEdgeEnhance(amount, 1);
      source.convolve(filter);
   }

   public static final void applyLocalAverage(EditableImage source, int size, int opacity) {
      EditableImage copy = new EditableImage(source);
      FilterBuilder filter = new FilterBuilder();
      filter.setAreaKernel(size);
      copy.convolve(filter);
      // Opacity is a percentage turned into 0..255: 100 gives 255, 50 gives 128 (127.5 rounded
      // up), 0 gives 0. The copy-and-blend effects below use the same conversion.
      source.blendWithOpacity(copy, (int)Math.round(255.0D * (opacity / 100.0D)));
      copy.dispose();
   }

   public static final void applyMedianBlend(EditableImage source, int size, int opacity) {
      EditableImage copy = new EditableImage(source);
      FilterBuilder filter = new FilterBuilder();
      filter.setAreaKernel(size);
      // The second argument is size * size / 2: 4 for a 3 x 3 square of 9, 12 for 5 x 5 of 25, 8
      // for 4 x 4 of 16.
      copy.applyKernel(filter, size * size >> 1);
      source.blendWithOpacity(copy, (int)Math.round(255.0D * (opacity / 100.0D)));
      copy.dispose();
   }

   public static final void applyDesaturate(EditableImage source, int opacity) {
      EditableImage copy = new EditableImage(source);
      copy.desaturate();
      source.blendWithOpacity(copy, (int)Math.round(255.0D * (opacity / 100.0D)));
      copy.dispose();
   }

   public static final void applyAreaAverage(EditableImage source, int radius, int opacity) {
      EditableImage copy = new EditableImage(source);
      copy.boxBlur(radius, radius, 0);
      source.blendWithOpacity(copy, (int)Math.round(255.0D * (opacity / 100.0D)));
      copy.dispose();
   }

   public static final void applyUnsharpMask(EditableImage source, int radius, double strength) {
      FilterBuilder filter = new FilterBuilder();
      filter.setBlur(radius, radius);
      // The blur kernel is set as in applyBlur but handed to convolveBlend with the strength
      // rather than to convolve.
      source.convolveBlend(filter, strength);
   }

   public static final void applyColorMatrix(EditableImage source, double alpha, double red, double green, double blue) {
      FilterBuilder filter = new FilterBuilder();
      filter.setColorMatrix(alpha, red, green, blue);
      source.applyMatrix(filter);
   }

   public static final void applyColorMatrixNormalized(EditableImage source, double alpha, double red, double green, double blue) {
      FilterBuilder filter = new FilterBuilder();
      // Takes the same four factors as applyColorMatrix, built through the normalized setter
      // instead.
      filter.setNormalizedColorMatrix(alpha, red, green, blue);
      source.applyMatrix(filter);
   }

   public static final void applyGrayscale(EditableImage source) {
      FilterBuilder filter = new FilterBuilder();
      // Warpsharp, edge detection, glow and colour fade call this first, so their later filters
      // act on grey images.
      filter.setGrayscaleMatrix();
      source.applyMatrix(filter);
   }

   public static final void applyGrayLevels(EditableImage source, int levels) {
      FilterBuilder filter = new FilterBuilder();
      // Grey matrix first, then posterize tables on the same builder in a second pass;
      // applyDensityLine reads the level back from the low byte after this.
      filter.setGrayscaleMatrix();
      source.applyMatrix(filter);
      filter.setPosterizeLevels(levels);
      source.applyFilter(filter);
   }

   public static final void applyLayerMode(EditableImage source, int layerMode, int mode) {
      FilterBuilder filter = new FilterBuilder();
      filter.setLayerMode(layerMode);
      applyWithMode(source, filter, mode);
   }

   public static final void applyLayerBlend(EditableImage image, int layer, int mode) {
      FilterBuilder filter = new FilterBuilder();
      // loadLayer fills the builder with the given layer before it is blended by mode.
      image.loadLayer(filter, layer);
      applyWithMode(image, filter, mode);
   }

   public static final void applyTextureOverlay(EditableImage source, int texture, int depth, int opacity) {
      FilterBuilder filter = new FilterBuilder();
      filter.setTexture(texture);
      // Depth 7 gives 128, 6 gives 192, 5 gives 224 and 0 gives 255; depth 8 runs no step and any
      // larger depth a negative count, so strength stays 0.
      int steps = 8 - depth;
      int strength = 0;

      // each step halves the remaining distance to 256
      for(int i = 0; i < steps; ++i) {
         strength += 256;
         strength >>= 1;
      }

      EditableImage copy = new EditableImage(source);
      copy.applyTexture(filter, strength);
      source.blendWithOpacity(copy, (int)Math.round(255.0D * (opacity / 100.0D)));
      copy.dispose();
   }

   public static final void applyThinning(EditableImage source, int mode, int direction) {
      FilterBuilder filter = new FilterBuilder();
      // Mode 0 brackets the directional pass between two resetTables(-256) filter passes; any
      // other mode runs the directional pass alone. Direction 0 stays 0, and any other value
      // becomes 1.
      if(mode == 0) {
         filter.resetTables(-256);
         source.applyFilter(filter);
      }

      filter.setDirection(direction == 0?0:1);
      source.applyDirectional(filter);
      if(mode == 0) {
         filter.resetTables(-256);
         source.applyFilter(filter);
      }

   }

   /**
    * Mirrors applyExpansion. Here order 0 with kind 0 takes the bracketed three-step path; there,
    * a nonzero order with kind 0 does. Any nonzero kind becomes 1.
    */
   public static final void applyReduction(EditableImage source, int order, int kind) {
      FilterBuilder filter = new FilterBuilder();
      filter.setEdgeEnhance(1.0D, kind == 0?0:1);
      if(order == 0) {
         if(kind == 0) {
            // resetTables(-256) comes after setEdgeEnhance, so one builder serves both applyFilter
            // passes and the applyKernel call with 8 between them.
            filter.resetTables(-256);
            source.applyFilter(filter);
            source.applyKernel(filter, 8);
            source.applyFilter(filter);
         } else {
            source.applyKernel(filter, 0);
         }
      } else {
         source.applyKernel(filter, 8);
      }

   }

   public static final void applyExpansion(EditableImage source, int order, int kind) {
      FilterBuilder filter = new FilterBuilder();
      filter.setEdgeEnhance(1.0D, kind == 0?0:1);
      if(order == 0) {
         source.applyKernel(filter, 8);
      } else if(kind == 0) {
         filter.resetTables(-256);
         source.applyFilter(filter);
         source.applyKernel(filter, 8);
         source.applyFilter(filter);
      } else {
         source.applyKernel(filter, 0);
      }

   }

   public static final void applyOutlinePursuit(EditableImage source, int colorIndex, int fillMode) {
      FilterBuilder filter = new FilterBuilder();
      // fillMode 0 stays 0 and any other value becomes 1; colorIndex 0 picks 16777215 (0xFFFFFF,
      // alpha bits 0) and any other value picks 0.
      filter.setFillMode(fillMode == 0?0:1);
      filter.setColor(colorIndex == 0?16777215:0);
      source.fillRegion(filter);
   }

   public static final void applyTransparentColor(EditableImage source, int red, int green, int blue) {
      FilterBuilder filter = new FilterBuilder();
      // packArgb gives alpha 0 and clamps each channel, so red 300 becomes 255 and -5 becomes 0.
      filter.setColor(packArgb(0, red, green, blue));
      source.replaceColor(filter);
   }

   public static final void applyBackgroundPaint(EditableImage source, int red, int green, int blue) {
      // The copy is taken before fill overwrites the source; it is then drawn over the opaque
      // colour and disposed.
      EditableImage copy = new EditableImage(source);
      source.fill(packArgb(255, red, green, blue));
      source.drawOver(copy);
      copy.dispose();
   }

   public static final void applyGaussianBlur(EditableImage source, int radius, double sigma, int channel, boolean preserveAlpha) {
      source.gaussianBlur(radius, sigma, channel, preserveAlpha);
   }

   public static final void applyInsertBlank(EditableImage source, int top, int left, int bottom, int right, boolean wrap) {
      FilterBuilder filter = new FilterBuilder();
      filter.setTop(top);
      filter.setLeft(left);
      filter.setBottom(bottom);
      filter.setRight(right);
      source.applyMargins(filter, wrap);
   }

   public static final void applyWarp(EditableImage source, int x, int y, int dx, int dy, int mode) {
      FilterBuilder filter = new FilterBuilder();
      filter.setOrigin(x, y);
      filter.setShift(dx, dy);
      source.warp(filter, mode);
   }

   public static final void applyShift(EditableImage source, int dx, int dy, int mode) {
      FilterBuilder filter = new FilterBuilder();
      filter.setShift(dx, dy);
      source.shift(filter, mode);
   }

   public static final void applyRepeat(EditableImage source, int columns, int rows, int mode) {
      source.repeat(columns, rows, mode);
   }

   public static final void applyRepeatedFlip(EditableImage source, boolean horizontal, boolean vertical, int mode, int count) {
      for(int i = 0; i < count; ++i) {
         source.flip(horizontal, vertical, mode);
      }

   }

   public static final void applyGlow(EditableImage source, int level, double gamma, int blur, int alpha, boolean grey) {
      EditableImage copy = new EditableImage(source);
      if(grey) {
         applyGrayscale(copy);
      }

      FilterBuilder filter = new FilterBuilder();
      filter.setThreshold(level, 255);
      copy.applyFilter(filter);
      applyBlur(copy, blur);
      FilterBuilder gammaFilter = new FilterBuilder();
      gammaFilter.setGamma(gamma);
      copy.applyFilter(gammaFilter);
      applyColorMatrix(copy, alpha / 100.0D, 1.0D, 1.0D, 1.0D);
      source.addImage(copy);
      copy.dispose();
   }

   public static final void applyDropShadow(EditableImage source, int dx, int dy, int radius, int opacity) {
      EditableImage shifted = new EditableImage(source);
      // With dx 3, dy -2 and radius 4, up is 2 and right 3 here, down and left 0, and after adding
      // radius + 1 they are up 7, right 8, down 5, left 5.
      int up = dy < 0?-dy:0;
      int right = dx > 0?dx:0;
      int down = dy > 0?dy:0;
      int left = dx < 0?-dx:0;
      up += radius + 1;
      right += radius + 1;
      down += radius + 1;
      left += radius + 1;
      // The two images take the margins in mirrored order. In the example, source gets top 5, left
      // 8, bottom 7, right 5, and the copy gets 7, 5, 5, 8.
      applyInsertBlank(source, down, right, up, left, false);
      applyInsertBlank(shifted, up, left, down, right, false);
      // The padded source is blurred and passed through the matrix with colour factors 0 and alpha
      // factor opacity / 100, and the copy is drawn over it. Both grow by the same amounts, and
      // the source's picture sits dx, dy from the copy's: in the example at (8, 5) against (5, 7).
      applyBlur(source, radius);
      applyColorMatrix(source, opacity / 100.0D, 0.0D, 0.0D, 0.0D);
      source.drawOver(shifted);
      shifted.dispose();
   }

   public static final void applyColorFade(EditableImage source) {
      applyGrayscale(source);
      applyBlur(source, 5);
      // A negative amount, so applyRangeCurve takes its adjustCurve path; the three sharpen passes
      // at 1.0 run between the two blurs.
      applyRangeCurve(source, -20, 0);

      for(int i = 0; i < 3; ++i) {
         applySharpen(source, 1.0D);
      }

      applyBlur(source, 5);
      applySharpen(source, 1.0D);
   }

   public static final void applyOldFilm(EditableImage source) {
      // Factors 1.4, 1.1 and 0.6 for red, green and blue with alpha 1.0, in the (alpha, red,
      // green, blue) order of applyColorMatrix.
      applyColorMatrix(source, 1.0D, 1.4D, 1.1D, 0.6D);
      applyBlur(source, 5);
      applyRangeCurve(source, -15, 0);
      FilterBuilder filter = new FilterBuilder();
      filter.resetHls();
      filter.setSaturation(16);
      filter.setLightness(64);
      source.applyHlsFilter(filter);
      FilterBuilder contrast = new FilterBuilder();
      // A separate builder carries the contrast factor, so the HLS settings above are not part of
      // this pass.
      contrast.setContrastFactor(1.5D);
      source.applyFilter(contrast);
   }

   public static final void applyLineGlass(EditableImage image, double angle, double width, double percent, boolean wrap) {
      FilterBuilder filter = new FilterBuilder();
      filter.setLensStrength(angle, 400);
      // Percent becomes the fraction that remains: 25 gives 0.75 and 100 gives 0.
      image.applyLensDistortion(filter, wrap, 0.0D, width, (100.0D - percent) / 100.0D, 1, false);
   }

   public static final void applyDiffusion(EditableImage image, double amountX, double amountY, double fade, boolean wrap, boolean single) {
      FilterBuilder filter = new FilterBuilder();
      filter.setScatter(amountX, amountY, 7777);
      if(!single) {
         // fade is scaled to 1 - fade / 20, so fade 10 gives 0.5 and 0 gives 1.0. single picks the
         // lens path with the same factor and otherwise the scatter path runs; the builder is
         // released after either.
         image.applyScatterDistortion(filter, wrap, 0.0D, 1.0D, 1.0D - fade * 0.5D / 10.0D, true);
      } else {
         image.applyLensDistortion(filter, wrap, 0.0D, 1.0D, 1.0D - fade * 0.5D / 10.0D, 1, true);
      }

      filter.release();
   }

   public static final void applyText(EditableImage image, String text, String fontName, int fontStyle, int fontSize,
                                       int antialias, int letterSpacing, int lineHeight, int color, int x,
                                       int y, int width, int height, int alignment, int orientation) {
      ImageWriterUtil writer = new ImageWriterUtil();
      writer.setFont(fontName, fontStyle, fontSize, antialias);
      writer.setLetterSpacing(letterSpacing);
      writer.setLineHeight(lineHeight);
      writer.setPosition(x, y);
      writer.setSize(width, height);
      // The packed ARGB colour is split into bytes, with >>> so the alpha byte stays 0..255: the
      // default -16777216 gives red, green and blue 0 and alpha 255.
      writer.setTextColor(new Color(color >> 16 & 255, color >> 8 & 255, color & 255, color >>> 24));
      writer.setAlignment(alignment);
      writer.setOrientation(orientation);
      image.drawText(text, writer);
   }

   /**
    * Grey, then black at levels below the threshold and white at the others. Alpha is kept.
    */
   public static final void applyThreshold(EditableImage image, int threshold) {
      FilterBuilder filter = new FilterBuilder();
      filter.setGrayscaleMatrix();
      image.applyMatrix(filter);
      filter.setThreshold(threshold, 255);
      image.applyFilter(filter);
   }

   /**
    * The median of each size x size square: applyMedianBlend's middle rank at full opacity.
    */
   public static final void applyMedian(EditableImage image, int size) {
      applyMedianBlend(image, size, 100);
   }

   /**
    * Turns the image clockwise by any angle in degrees, smoothly; the canvas grows to hold it and
    * the corners it uncovers are transparent. 90 turns 40 x 30 into 30 x 40, 45 into 50 x 50.
    */
   public static final void applyRotation(EditableImage image, double degrees) {
      int width = image.getWidth();
      int height = image.getHeight();
      double angle = Math.toRadians(degrees);
      // Absolute values make the bounding box hold in any quadrant. A 40 x 30 image at 30 degrees
      // needs 40 * 0.866 + 30 * 0.5 = 49.6, so 50 wide, and 40 * 0.5 + 30 * 0.866 = 45.98, so 46
      // high.
      double cos = Math.abs(Math.cos(angle));
      double sin = Math.abs(Math.sin(angle));
      // The margin keeps rounding noise from adding a pixel at right angles, where cos is 6e-17
      // rather than 0.
      int turnedWidth = (int)Math.ceil(width * cos + height * sin - 0.001D);
      int turnedHeight = (int)Math.ceil(width * sin + height * cos - 0.001D);
      // A transparent border of one pixel lets the interpolation fade the edges too.
      BufferedImage source = new BufferedImage(width + 2, height + 2, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = source.createGraphics();
      g.drawImage(image.getImage(), 1, 1, null);
      g.dispose();
      BufferedImage turned = new BufferedImage(turnedWidth, turnedHeight, BufferedImage.TYPE_INT_ARGB);
      g = turned.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      // The centre of the image goes to the centre of the new canvas.
      g.translate(turnedWidth / 2.0D, turnedHeight / 2.0D);
      // Graphics2D applies these steps to the drawn image in reverse: it is moved so its padded
      // centre is at the origin, turned, then moved to the canvas centre. At 0 degrees a 40 x 30
      // image keeps its canvas, the 42 x 32 padded copy is drawn from (-1, -1), and each pixel
      // lands where it was.
      g.rotate(angle);
      g.translate(-(width + 2) / 2.0D, -(height + 2) / 2.0D);
      g.drawImage(source, 0, 0, null);
      g.dispose();
      // The image's BufferedImage is replaced by the new canvas, so its width and height change.
      image.setImage(turned);
   }

   /**
    * Posterizes one channel, numbered as getChannelNames, to the number of levels. setPosterizeLevels
    * builds the same table for red, green and blue; the red one serves every channel.
    */
   public static final void applyPosterize(EditableImage image, int levels, int channel) {
      FilterBuilder filter = new FilterBuilder();
      filter.setPosterizeLevels(levels);
      applyCurve(image, filter.getRedTable(), channel);
   }

   /**
    * Kuwahara filter: each pixel takes the mean colour of the calmest of the four squares of radius
    * + 1 pixels a side that meet at it (the least variance of red, green and blue together), cut at
    * the image's edges, and keeps its alpha. The whole runs passes times.
    */
   public static final void applyOilPaint(EditableImage image, int radius, int passes) {
      int width = image.getWidth();
      int height = image.getHeight();
      // Each table has one extra row and column of zeros, so a square touching the top or left
      // edge needs no special case.
      int stride = width + 1;

      for(int pass = 0; pass < passes; ++pass) {
         // Pixels are read again on each pass, so each pass builds on the previous result.
         int[] pixels = readPixels(image);
         // Summed-area tables of red, green, blue and the sum of their squares: entry (x, y) of
         // each holds the sum over the pixels above and left of (x, y).
         long[][] sums = new long[4][stride * (height + 1)];
         for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
               int p = pixels[y * width + x];
               int red = p >> 16 & 255;
               int green = p >> 8 & 255;
               int blue = p & 255;
               long[] values = new long[]{red, green, blue, red * red + green * green + blue * blue};
               int i = (y + 1) * stride + x + 1;
               for(int c = 0; c < 4; ++c) {
                  // Inclusion-exclusion: the pixel's own value plus the sums to its left and
                  // above, minus their overlap, which was counted twice.
                  sums[c][i] = values[c] + sums[c][i - 1] + sums[c][i - stride] - sums[c][i - stride - 1];
               }
            }
         }

         int[] result = new int[pixels.length];
         double[] mean = new double[4];
         for(int y = 0; y < height; ++y) {
            for(int x = 0; x < width; ++x) {
               double least = Double.MAX_VALUE;
               for(int square = 0; square < 4; ++square) {
                  // Square 0 lies up and left of the pixel, 1 up and right, 2 down and left, 3
                  // down and right, and each includes the pixel's own row and column. With radius
                  // 2 at (0, 0), square 0 is the pixel alone, 1 spans x 0..2 on row 0, and 3 spans
                  // x 0..2 and y 0..2.
                  int x1 = square % 2 == 0 ? Math.max(0, x - radius) : x;
                  int x2 = square % 2 == 0 ? x + 1 : Math.min(width, x + radius + 1);
                  int y1 = square < 2 ? Math.max(0, y - radius) : y;
                  int y2 = square < 2 ? y + 1 : Math.min(height, y + radius + 1);
                  for(int c = 0; c < 4; ++c) {
                     long sum = sums[c][y2 * stride + x2] - sums[c][y1 * stride + x2] - sums[c][y2 * stride + x1] + sums[c][y1 * stride + x1];
                     mean[c] = (double)sum / ((x2 - x1) * (y2 - y1));
                  }
                  // The sum of the three channel variances, as the mean of squares minus the
                  // squared means: two pixels with red 0 and 10 and the other channels 0 give 100
                  // / 2 - 5 * 5 = 25. Only a strictly smaller variance replaces the result, so
                  // ties keep the earlier square.
                  double variance = mean[3] - mean[0] * mean[0] - mean[1] * mean[1] - mean[2] * mean[2];
                  if(variance < least) {
                     least = variance;
                     // Alpha is the pixel's own; the colour is the chosen square's rounded mean.
                     result[y * width + x] = packArgb(pixels[y * width + x] >>> 24, (int)Math.round(mean[0]),
                        (int)Math.round(mean[1]), (int)Math.round(mean[2]));
                  }
               }
            }
         }

         writePixels(image, result);
      }

   }

   /**
    * Outlines the rectangle from (x1, y1) to (x2, y2), the second corner exclusive as in crop, with
    * dashes of dash pixels, black and white in turn so that they show on dark and light pictures.
    * The parts outside the image are left out.
    */
   public static final void markRegion(EditableImage image, int x1, int y1, int x2, int y2, int dash) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = readPixels(image);
      int left = Math.min(x1, x2);
      // The corners may come in either order: x1 10 with x2 4 gives columns 4 to 9. Equal x or
      // equal y values give an empty range, and nothing is drawn.
      int right = Math.max(x1, x2) - 1;
      int top = Math.min(y1, y2);
      int bottom = Math.max(y1, y2) - 1;

      for(int y = Math.max(0, top); y <= Math.min(height - 1, bottom); ++y) {
         for(int x = Math.max(0, left); x <= Math.min(width - 1, right); ++x) {
            // Only pixels on the four sides change, though the loops walk the whole clipped
            // interior. With corners (2, 3) and (8, 6) and dash 2, the top row x 2..7 comes out
            // black, white, white, black, black, white.
            if(x == left || x == right || y == top || y == bottom) {
               // Along each side x + y rises by one a pixel, so it counts the dashes.
               pixels[y * width + x] = (x + y) / dash % 2 == 0?-16777216:-1;
            }
         }
      }

      writePixels(image, pixels);
   }

   /**
    * Each pixel whose red, green and blue all lie within tolerance of from's (packed RGB) takes the
    * colour to and keeps its alpha. From 0x808080 with tolerance 10 takes 0x8A8076, not 0x8B8080.
    */
   public static final void applyReplaceColor(EditableImage image, int from, int to, int tolerance) {
      int[] pixels = readPixels(image);

      for(int i = 0; i < pixels.length; ++i) {
         boolean near = true;
         for(int shift = 0; shift < 24; shift += 8) {
            // Shifts 0, 8 and 16 test blue, green and red; the alpha byte is never compared.
            near &= Math.abs((pixels[i] >> shift & 255) - (from >> shift & 255)) <= tolerance;
         }

         if(near) {
            // Alpha comes from the pixel, and red, green and blue from to.
            pixels[i] = pixels[i] & -16777216 | to & 16777215;
         }
      }

      writePixels(image, pixels);
   }

   /**
    * Median cut: the box of colours with the widest range in one of red, green and blue is split at
    * its median in that channel, until there are colors boxes or none has a range left. Each pixel
    * then takes the mean colour of its box and keeps its alpha.
    */
   public static final void applyMedianCut(EditableImage image, int colors) {
      int[] pixels = readPixels(image);
      // Every pixel's colour, kept so that each box is a run start..end of it.
      int[] sorted = new int[pixels.length];
      for(int i = 0; i < pixels.length; ++i) {
         // Alpha is dropped here and restored from each pixel at the end.
         sorted[i] = pixels[i] & 16777215;
      }

      List<int[]> boxes = new ArrayList<int[]>();
      boxes.add(measureBox(sorted, 0, sorted.length));
      while(boxes.size() < colors) {
         // The first box with the widest range wins ties, since only a strictly wider one replaces
         // it.
         int[] widest = boxes.get(0);
         for(int[] box : boxes) {
            if(box[2] > widest[2]) {
               widest = box;
            }
         }

         // Widest range 0 means every box holds one colour, so no split can help. A colors value
         // of 1 or less never enters the loop, giving one box and the image's mean colour.
         if(widest[2] == 0) {
            break;
         }

         // The key puts the channel above the colour, so sorting the keys sorts by the channel.
         long[] keys = new long[widest[1] - widest[0]];
         for(int i = 0; i < keys.length; ++i) {
            int color = sorted[widest[0] + i];
            // Colour 0x123456 split on green (shift 8) gets key 0x34123456.
            keys[i] = (long)(color >> widest[3] & 255) << 24 | (long)color;
         }

         Arrays.sort(keys);
         for(int i = 0; i < keys.length; ++i) {
            sorted[widest[0] + i] = (int)(keys[i] & 16777215L);
         }

         // The split is by count, not by value: a box spanning 0..5 splits into 0..2 and 2..5. A
         // box with range above 0 has at least two pixels, so neither half is empty.
         int middle = (widest[0] + widest[1]) / 2;
         boxes.remove(widest);
         boxes.add(measureBox(sorted, widest[0], middle));
         boxes.add(measureBox(sorted, middle, widest[1]));
      }

      // A colour that the median split shares between two boxes takes the mean of the later one.
      Map<Integer, Integer> means = new HashMap<Integer, Integer>();
      for(int[] box : boxes) {
         long[] sum = new long[3];
         for(int i = box[0]; i < box[1]; ++i) {
            for(int c = 0; c < 3; ++c) {
               // c 0, 1 and 2 read shifts 16, 8 and 0, which are red, green and blue.
               sum[c] += sorted[i] >> 16 - 8 * c & 255;
            }
         }

         int count = box[1] - box[0];
         // Adding count / 2 rounds the mean: a sum of 5 over 2 pixels gives 3.
         int mean = packArgb(0, (int)((sum[0] + count / 2) / count),
                              (int)((sum[1] + count / 2) / count), (int)((sum[2] + count / 2) / count));
         for(int i = box[0]; i < box[1]; ++i) {
            means.put(sorted[i], mean);
         }
      }

      for(int i = 0; i < pixels.length; ++i) {
         // Every pixel's colour was placed in some box, so the lookup always finds a mean.
         pixels[i] = pixels[i] & -16777216 | means.get(pixels[i] & 16777215);
      }

      writePixels(image, pixels);
   }

   /**
    * Selective local colour average: the mean of the neighbours within radius whose colour lies
    * within threshold, as the engine's channel filter takes it.
    */
   public static final void applyLocalColorAverage(EditableImage image, int radius, int threshold) {
      FilterBuilder filter = new FilterBuilder();
      filter.setRadius(radius);
      filter.setThreshold(threshold);
      image.applyChannelFilter(filter);
   }

   /**
    * Mode filter: each pixel takes the most frequent colour (alpha included) of the (2 radius + 1)
    * square around it, cut at the image's edges. It keeps its own colour unless another is strictly
    * more frequent, so a picture of all different colours stays as it was.
    */
   public static final void applyModeFilter(EditableImage image, int radius) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = readPixels(image);
      int[] result = new int[pixels.length];
      // The window is sized for a full square; near the edges only the first n entries are filled
      // and sorted.
      int[] window = new int[(2 * radius + 1) * (2 * radius + 1)];

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            int own = pixels[y * width + x];
            int n = 0;
            // best counts the pixel's own colour while the window fills, so another colour must be
            // strictly more frequent to win: own 4 against 5 of another gives the other, 4 against
            // 4 keeps the pixel's own.
            int best = 0;
            for(int v = Math.max(0, y - radius); v <= Math.min(height - 1, y + radius); ++v) {
               for(int u = Math.max(0, x - radius); u <= Math.min(width - 1, x + radius); ++u) {
                  if((window[n++] = pixels[v * width + u]) == own) {
                     ++best;
                  }
               }
            }

            result[y * width + x] = own;
            // Sorted, each colour's count is the length of its run.
            Arrays.sort(window, 0, n);
            for(int start = 0, end = 0; start < n; start = end) {
               while(end < n && window[end] == window[start]) {
                  ++end;
               }

               if(end - start > best) {
                  best = end - start;
                  result[y * width + x] = window[start];
               }
            }
         }
      }

      writePixels(image, result);
   }

   /**
    * Bilateral filter: each pixel's red, green and blue become a mean over the (2 radius + 1) square
    * weighted by a spatial Gaussian of sigma (radius + 1) / 2 times a colour Gaussian of sigma on
    * the distance in red, green and blue (0..255 each). Alpha is kept.
    */
   public static final void applyBilateral(EditableImage image, int radius, double sigma) {
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = readPixels(image);
      int[] result = new int[pixels.length];
      int side = 2 * radius + 1;
      // The spatial sigma grows with the radius: radius 3 gives 2.0, and radius 0 gives 0.5 with a
      // window of just the pixel.
      double spatial = (radius + 1) / 2.0D;
      double[] distance = new double[side * side];
      for(int i = 0; i < distance.length; ++i) {
         // Index i runs row by row over the square, so i % side and i / side recover dx and dy in
         // -radius..radius.
         int dx = i % side - radius;
         int dy = i / side - radius;
         distance[i] = Math.exp(-(dx * dx + dy * dy) / (2.0D * spatial * spatial));
      }

      // The weight of a difference in one channel; the three channels' weights multiply to the
      // Gaussian of the distance.
      double[] difference = new double[256];
      for(int d = 0; d < 256; ++d) {
         // With sigma 10, a difference of 10 weighs exp(-0.5), about 0.61, and a difference of 20
         // weighs exp(-2), about 0.14.
         difference[d] = Math.exp(-(d * d) / (2.0D * sigma * sigma));
      }

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            int p = pixels[y * width + x];
            double red = 0.0D;
            double green = 0.0D;
            double blue = 0.0D;
            double total = 0.0D;
            for(int v = Math.max(0, y - radius); v <= Math.min(height - 1, y + radius); ++v) {
               for(int u = Math.max(0, x - radius); u <= Math.min(width - 1, x + radius); ++u) {
                  int q = pixels[v * width + u];
                  // The table index recentres (u - x, v - y) on the middle of the square.
                  double weight = distance[(v - y + radius) * side + u - x + radius] * difference[Math.abs((q >> 16 & 255) - (p >> 16 & 255))]
                     * difference[Math.abs((q >> 8 & 255) - (p >> 8 & 255))] * difference[Math.abs((q & 255) - (p & 255))];
                  red += weight * (q >> 16 & 255);
                  green += weight * (q >> 8 & 255);
                  blue += weight * (q & 255);
                  total += weight;
               }
            }

            // The centre pixel always contributes weight 1, so total is at least 1 and the
            // division is defined for any nonzero sigma.
            result[y * width + x] = packArgb(p >>> 24, (int)Math.round(red / total), (int)Math.round(green / total), (int)Math.round(blue / total));
         }
      }

      writePixels(image, result);
   }

   /**
    * Grey posterized to the levels, then black lines on white where the level changes: a pixel is
    * black when its right or lower neighbour has another level. Alpha is kept.
    */
   public static final void applyDensityLine(EditableImage image, int levels) {
      applyGrayLevels(image, levels);
      int width = image.getWidth();
      int height = image.getHeight();
      int[] pixels = readPixels(image);
      int[] result = new int[pixels.length];

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            int i = y * width + x;
            // After applyGrayLevels the level is read from the low byte.
            int level = pixels[i] & 255;
            // The last column compares only downward and the last row only rightward, so the
            // bottom-right pixel is always white. In a row with levels 0, 0, 64, 64 and a matching
            // row below, only the second pixel, the one left of the change, turns black.
            boolean boundary = x + 1 < width && (pixels[i + 1] & 255) != level || y + 1 < height && (pixels[i + width] & 255) != level;
            result[i] = pixels[i] & -16777216 | (boundary?0:16777215);
         }
      }

      writePixels(image, result);
   }

   private static final void applyWithMode(EditableImage image, FilterBuilder layer, int mode) {
      FilterBuilder blend = new FilterBuilder();
      // Modes 1 and 2 share the mask blend and differ in the third argument, 0 or 1; 3 and 4
      // composite with screen or overlay; every other value, 0 included, applies the layer alone
      // without the blend builder.
      switch(mode) {
      case 1:
         blend.useMaskBlend();
         image.applyLayerBlend(layer, blend, 0);
         return;
      case 2:
         blend.useMaskBlend();
         image.applyLayerBlend(layer, blend, 1);
         return;
      case 3:
         blend.useScreenBlend();
         image.applyLayerComposite(layer, blend);
         return;
      case 4:
         blend.useOverlayBlend();
         image.applyLayerComposite(layer, blend);
         return;
      default:
         image.applyLayer(layer);
      }
   }

   // The upper bound is always 255; max is not used.
   private static final int clamp(int value, int min, int max) {
      if(value < min) {
         return min;
      } else {
         return value > 255?255:value;
      }
   }

   private static final int packArgb(int alpha, int red, int green, int blue) {
      // Each channel is clamped to 0..255 before shifting, and alpha goes into the top byte, so
      // packArgb(255, 0, 0, 0) is -16777216.
      return clamp(alpha, 0, 255) << 24 | clamp(red, 0, 255) << 16 | clamp(green, 0, 255) << 8 | clamp(blue, 0, 255);
   }

   /**
    * The range start..end of colours as a box {start, end, range, shift}: range is the widest span
    * of red, green or blue within it, and shift (16, 8 or 0) names that channel.
    */
   private static final int[] measureBox(int[] colors, int start, int end) {
      int[] box = new int[]{start, end, 0, 0};

      // Shifts 0, 8 and 16 test blue, green, then red, and only a strictly wider range replaces
      // the choice, so ties favour blue, then green. A range with no pixels or a single colour
      // keeps range 0 and shift 0.
      for(int shift = 0; shift < 24; shift += 8) {
         int low = 255;
         int high = 0;
         for(int i = start; i < end; ++i) {
            low = Math.min(low, colors[i] >> shift & 255);
            high = Math.max(high, colors[i] >> shift & 255);
         }

         if(high - low > box[2]) {
            box[2] = high - low;
            box[3] = shift;
         }
      }

      return box;
   }

   /** The image's pixels as packed ARGB, row by row. */
   private static final int[] readPixels(EditableImage image) {
      return image.getImage().getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
   }

   /** Puts packed ARGB pixels of the image's size back into it. */
   private static final void writePixels(EditableImage image, int[] pixels) {
      // A new ARGB image replaces the old one rather than being written into it; pixels must hold
      // width * height entries in row order.
      BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
      result.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
      image.setImage(result);
   }

   public void loadSettings() {
      // Defaults come first. screenX and screenY centre the default 400 x 300 window in the usable
      // area, so bounds of 1920 x 1040 give 760 and 370. They are set before the file is read, so
      // a stored width without a stored position leaves the window placed for 400 x 300.
      Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      this.width = 400;
      this.height = 300;
      this.screenX = (bounds.width - this.width) / 2;
      this.screenY = (bounds.height - this.height) / 2;
      this.canvasBackground = 0;
      this.canvasResize = 1;
      this.resizeSmoothing = 1;
      this.borderline = 1;
      this.menubar = 1;
      this.alwaysOnTop = 0;
      this.askClear = 1;
      this.fontName = "";
      this.fontStyle = 0;
      this.fontSize = 24;
      this.antialias = 1;
      this.letterSpacing = 0;
      this.lineHeight = 0;
      this.drawTextColor = -16777216;
      this.zoomSave = 0;
      this.zoomSize = 100;
      this.backgroundName = "オリジナル";
      this.baseColor = 16777215;
      this.secondColor = 16773087;
      this.borderColor = 0;
      this.latticeSize = 12;
      this.backgroundType = 1;
      // Each key present in the file replaces its default, and an absent key leaves it. A numeric
      // value that Integer.parseInt cannot read throws NumberFormatException, and the fields after
      // it keep their defaults.
      IniFile ini = new IniFile(System.getProperty("user.dir") + "/ov.ini");
      String value;
      if((value = ini.get("viewer.screen.width")) != null) {
         this.width = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.screen.height")) != null) {
         this.height = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.screen.x")) != null) {
         this.screenX = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.screen.y")) != null) {
         this.screenY = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.background")) != null) {
         this.canvasBackground = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.resize")) != null) {
         this.canvasResize = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.resize.smoothing")) != null) {
         this.resizeSmoothing = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.zoom.save")) != null) {
         this.zoomSave = Integer.parseInt(value);
      }

      // zoom.save is read first because zoom.size is taken only when that stored value is 1;
      // otherwise zoomSize stays 100.
      if(this.zoomSave == 1 && (value = ini.get("viewer.canvas.zoom.size")) != null) {
         this.zoomSize = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.borderline")) != null) {
         this.borderline = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.askclear")) != null) {
         this.askClear = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.screen.menubar")) != null) {
         this.menubar = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.screen.alwaysontop")) != null) {
         this.alwaysOnTop = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.drawtext.fontname")) != null) {
         this.fontName = value;
      }

      if((value = ini.get("viewer.drawtext.fontstyle")) != null) {
         this.fontStyle = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.drawtext.fontsize")) != null) {
         this.fontSize = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.drawtext.antialias")) != null) {
         this.antialias = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.drawtext.letterspacing")) != null) {
         this.letterSpacing = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.drawtext.lineheight")) != null) {
         this.lineHeight = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.drawtext.color")) != null) {
         this.drawTextColor = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.background.name")) != null) {
         this.backgroundName = value;
      }

      if((value = ini.get("viewer.canvas.background.basecolor")) != null) {
         this.baseColor = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.background.secondcolor")) != null) {
         this.secondColor = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.background.bordercolor")) != null) {
         this.borderColor = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.background.latticesize")) != null) {
         this.latticeSize = Integer.parseInt(value);
      }

      if((value = ini.get("viewer.canvas.background.type")) != null) {
         this.backgroundType = Integer.parseInt(value);
      }

   }

   public void saveSettings() {
      // Writes all 26 keys that loadSettings reads, zoom.size included even when zoomSave is 0;
      // the two string fields are written as they are and the ints in decimal.
      IniFile ini = new IniFile(System.getProperty("user.dir") + "/ov.ini");
      ini.set("viewer.screen.width", String.valueOf(this.width));
      ini.set("viewer.screen.height", String.valueOf(this.height));
      ini.set("viewer.screen.x", String.valueOf(this.screenX));
      ini.set("viewer.screen.y", String.valueOf(this.screenY));
      ini.set("viewer.canvas.background", String.valueOf(this.canvasBackground));
      ini.set("viewer.canvas.resize", String.valueOf(this.canvasResize));
      ini.set("viewer.canvas.resize.smoothing", String.valueOf(this.resizeSmoothing));
      ini.set("viewer.canvas.borderline", String.valueOf(this.borderline));
      ini.set("viewer.canvas.zoom.save", String.valueOf(this.zoomSave));
      ini.set("viewer.canvas.zoom.size", String.valueOf(this.zoomSize));
      ini.set("viewer.canvas.askclear", String.valueOf(this.askClear));
      ini.set("viewer.screen.menubar", String.valueOf(this.menubar));
      ini.set("viewer.screen.alwaysontop", String.valueOf(this.alwaysOnTop));
      ini.set("viewer.drawtext.fontname", this.fontName);
      ini.set("viewer.drawtext.fontstyle", String.valueOf(this.fontStyle));
      ini.set("viewer.drawtext.fontsize", String.valueOf(this.fontSize));
      ini.set("viewer.drawtext.antialias", String.valueOf(this.antialias));
      ini.set("viewer.drawtext.letterspacing", String.valueOf(this.letterSpacing));
      ini.set("viewer.drawtext.lineheight", String.valueOf(this.lineHeight));
      ini.set("viewer.drawtext.color", String.valueOf(this.drawTextColor));
      ini.set("viewer.canvas.background.name", this.backgroundName);
      ini.set("viewer.canvas.background.basecolor", String.valueOf(this.baseColor));
      ini.set("viewer.canvas.background.secondcolor", String.valueOf(this.secondColor));
      ini.set("viewer.canvas.background.bordercolor", String.valueOf(this.borderColor));
      ini.set("viewer.canvas.background.latticesize", String.valueOf(this.latticeSize));
      ini.set("viewer.canvas.background.type", String.valueOf(this.backgroundType));
   }
}
