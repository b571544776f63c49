package app.io;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images to files, and holds the settings with which EditableImage.drawText draws text.
 */
public class ImageWriterUtil {
   private String fontName;
   private int fontStyle;
   private int fontSize;
   private int antialias;
   private int letterSpacing;
   private int lineHeight;
   private int x;
   private int y;
   private int width;
   private int height;
   private Color textColor;
   private int alignment;
   private int orientation;

   /** Writes in the format of the path's extension; false when none can or the write fails. */
   public static boolean write(String path, BufferedImage image) {
      String format = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
      try {
         return ImageIO.write(opaqueFor(format, image), format, new File(path));
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /** Writes a JPEG at the quality, 0.0 to 1.0. */
   public static boolean writeWithQuality(String path, BufferedImage image, double quality) {
      Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpg");
      ImageWriter writer = writers.next();
      try (ImageOutputStream output = ImageIO.createImageOutputStream(new File(path))) {
         writer.setOutput(output);
         ImageWriteParam param = writer.getDefaultWriteParam();
         param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
         param.setCompressionQuality((float)quality);
         writer.write(null, new IIOImage(opaqueFor("jpg", image), null, null), param);
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         writer.dispose();
      }
   }

   /** Formats without alpha get the image laid on white. */
   private static BufferedImage opaqueFor(String format, BufferedImage image) {
      if(!image.getColorModel().hasAlpha() || !format.matches("jpe?g|bmp|wbmp")) {
         return image;
      }
      BufferedImage opaque = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = opaque.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, image.getWidth(), image.getHeight());
      g.drawImage(image, 0, 0, null);
      g.dispose();
      return opaque;
   }

   public void setFont(String name, int style, int size, int antialias) {
      this.fontName = name;
      this.fontStyle = style;
      this.fontSize = size;
      this.antialias = antialias;
   }

   public void setLetterSpacing(int spacing) {
      this.letterSpacing = spacing;
   }

   public void setLineHeight(int height) {
      this.lineHeight = height;
   }

   public void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
   }

   public void setTextColor(Color color) {
      this.textColor = color;
   }

   public void setAlignment(int alignment) {
      this.alignment = alignment;
   }

   public void setOrientation(int orientation) {
      this.orientation = orientation;
   }

   /**
    * Draws the text with these settings, clipped to the box. Lines split at "\n" run down the box,
    * lineHeight pixels apart beyond the font's height; alignment 0, 1 or 2 puts each line at the
    * start, centre or end of the box. Vertical text stacks the characters of a line top to bottom,
    * its columns running from the box's right edge to the left.
    */
   public void drawText(Graphics2D g, String text) {
      g.setFont(new Font(this.fontName, this.fontStyle, this.fontSize));
      g.setColor(this.textColor);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, this.antialias != 0 ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
      g.clipRect(this.x, this.y, this.width, this.height);
      FontMetrics metrics = g.getFontMetrics();
      int cell = metrics.getHeight();
      String[] lines = text.split("\n");
      for(int i = 0; i < lines.length; ++i) {
         int[] chars = lines[i].codePoints().toArray();
         // The line's length along its direction, letter spacing between the characters.
         int length = -this.letterSpacing;
         for(int c : chars) {
            length += (this.orientation == 0 ? metrics.charWidth(c) : cell) + this.letterSpacing;
         }
         int along = this.alignment * ((this.orientation == 0 ? this.width : this.height) - length) / 2;
         int across = i * (cell + this.lineHeight);
         for(int c : chars) {
            String letter = new String(Character.toChars(c));
            if(this.orientation == 0) {
               g.drawString(letter, this.x + along, this.y + across + metrics.getAscent());
               along += metrics.charWidth(c) + this.letterSpacing;
            } else {
               g.drawString(letter, this.x + this.width - across - (cell + metrics.charWidth(c)) / 2, this.y + along + metrics.getAscent());
               along += cell + this.letterSpacing;
            }
         }
      }
   }
}
