package app.image;

import java.awt.Color;

/**
 * A background of the canvas: a plain colour, or a checker of a base and a second colour, with the
 * colour of the border drawn around the image.
 */
public final class Theme implements RenderSettings {
   private String name;
   private int baseColor;
   private int secondColor;
   private int borderColor;
   private int latticeSize;
   private int backgroundType;

   public Theme(String name, int baseColor, int secondColor, int borderColor, int latticeSize, int backgroundType) {
      this.name = name;
      this.baseColor = baseColor;
      this.secondColor = secondColor;
      this.borderColor = borderColor;
      this.latticeSize = latticeSize;
      this.backgroundType = backgroundType;
   }

   /** A plain background. */
   public Theme(String name, int color, int borderColor) {
      this(name, color, color, borderColor, 0, 0);
   }

   public String getName() {
      return this.name;
   }

   /** The colour of the frame and the scroll pane around the canvas. */
   public Color getColor() {
      return new Color(this.baseColor);
   }

   public void setBackgroundName(String name) {
      this.name = name;
   }

   public void setBaseColor(int color) {
      this.baseColor = color;
   }

   public void setSecondColor(int color) {
      this.secondColor = color;
   }

   public void setBorderColor(int color) {
      this.borderColor = color;
   }

   public void setLatticeSize(int size) {
      this.latticeSize = size;
   }

   public void setBackgroundType(int type) {
      this.backgroundType = type;
   }

   @Override
   public int getBackgroundMode() {
      return this.backgroundType;
   }

   @Override
   public int getCheckerSize() {
      return this.latticeSize;
   }

   @Override
   public Color getBackgroundColor() {
      return new Color(this.baseColor);
   }

   @Override
   public Color getCheckerColor() {
      return new Color(this.secondColor);
   }

   @Override
   public Color getBorderColor() {
      return new Color(this.borderColor);
   }
}
