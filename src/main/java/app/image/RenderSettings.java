package app.image;

import java.awt.Color;

/**
 * What ImageCanvas.paint needs to draw the background and the border around the image.
 */
public interface RenderSettings {
   /** 0 fills with the background colour; any other mode draws a checker of two colours. */
   int getBackgroundMode();

   int getCheckerSize();

   Color getBackgroundColor();

   Color getCheckerColor();

   Color getBorderColor();
}
