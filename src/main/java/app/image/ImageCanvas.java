/*
 * Shows one editable image on an AWT canvas inside a scroll pane and turns file, clipboard and
 * filter commands into changes to it. Two shared objects carry the state: an EditableImage
 * document that ImageEffects routines change in place, and an ImageHistory whose current entry is
 * the committed image used for undo and redo. Apply methods run an effect on the document, push
 * the result to the history and count an edit. Preview methods run the same effect, keep the
 * result as a separate preview and put the history's current image back into the document. paint
 * draws a pending preview in place of the current image, zoomed and centred over a plain or
 * checkerboard background, and commitPreview turns it into an edit. The file and clipboard
 * commands return 0 for success, 1 for a cancelled dialog and 2 for failure.
 */
package app.image;

import app.image.viewer.dialog.EditLock;
import app.image.ui.JpegOptionsDialog;
import app.io.ImageFileFilter;
import app.io.ImageHistory;
import app.io.ImageTransferable;
import app.io.ImageWriterUtil;
import app.viewer.EditableImage;
import app.viewer.FilterBuilder;
import app.viewer.ImageEffects;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * getWidth, getHeight, getSize and getPreferredSize are overridden to report sizes built from
 * viewSize, zoom and displayMode rather than the component's real bounds, and that size is what
 * layout receives.
 */
public final class ImageCanvas
  extends Canvas
{
  /**
   * Viewport size. paint overwrites both fields from the scroll pane's viewport on every call, so
   * values set through setSize, setViewWidth or setViewHeight only last until the next paint; in
   * display mode 1 it is also the size the canvas reports.
   */
  private Dimension viewSize = new Dimension();
  /**
   * Path of the loaded image: empty after reset, the chosen file after an open or save, or a
   * made-up Clipboard.png path after a paste. Save dialogs derive their default name from it, and
   * previous/next navigation lists its directory.
   */
  private String filePath;
  /**
   * Edits since the last load or save. Each applied effect, commitPreview, loadAlphaChannel or
   * redo adds one, undo subtracts one, and reset and a successful saveImageFile set it to zero.
   */
  private int editCount;
  /**
   * Null only until the constructor's reset runs; reset replaces it with a fresh ImageHistory(4),
   * and hasImage treats a null history or a null current entry as no image.
   */
  private ImageHistory history = null;
  private EditableImage document = new EditableImage();
  /**
   * Size the cached scaledImage was built for. clearScaleCache sets -1, which no drawn size
   * equals, so the next fitted paint rebuilds the scaled copy.
   */
  private int cachedScaledWidth;
  private int cachedScaledHeight;
  /**
   * Supplies background mode, checker size and colours and the border colour; paint reads it
   * without a null check, so setRenderSettings has to be called before the first paint.
   */
  private RenderSettings renderSettings = null;
  private boolean borderVisible;
  /**
   * Image.getScaledInstance copy used when the zoomed image is fitted into the canvas; it is
   * rebuilt when the fitted size changes and dropped by clearScaleCache after every edit, undo and
   * redo.
   */
  private Image scaledImage = null;
  /**
   * Result of the last preview call. paint draws it in place of the history's current image while
   * it is non-null; commitPreview makes it an edit and clearPreview drops it.
   */
  private BufferedImage preview = null;
  /**
   * 0 makes the canvas report at least the zoomed image size so it can be scrolled; 1, the
   * default, reports just the viewport, so paint fits the image inside it; other values size like
   * 1.
   */
  private int displayMode = 1;
  /**
   * 0 selects fast scaling and the speed rendering hint in paint; any other value selects smooth
   * scaling and the quality hint.
   */
  private int scaleQuality = 1;
  private Frame ownerFrame;
  private double zoom = 1.0D;
  /**
   * Limit in pixels that computeFitZoom and exceedsMaxDimension compare the zoomed width and
   * height against.
   */
  private int maxDimension = 2048;
  private ScrollPane scrollPane = null;
  /**
   * Back buffer that paint draws the whole canvas into before copying the visible part to the
   * screen; recreated whenever the reported width or height changes.
   */
  private Image offscreenImage = null;
  /**
   * Canvas size the back buffer was created for; starting at 0 makes the first paint with a
   * non-zero size create it.
   */
  private int lastWidth = 0;
  private int lastHeight = 0;
  
  /**
   * Uses the preview object as it is, both as the document image and as the new history entry, and
   * returns false without a loaded image or a preview. The preview field is not cleared here, so
   * paint keeps drawing it, now equal to the current image, until clearPreview runs.
   */
  public final boolean commitPreview()
  {
    if ((hasImage()) && (this.preview != null))
    {
      this.document.setImage(this.preview);
      this.history.push(this.preview);
      this.editCount += 1;
      return true;
    }
    return false;
  }
  
  public final void clearPreview()
  {
    if (this.preview != null)
    {
      this.preview = null;
      // Requests garbage collection right after the only reference held here to the preview image
      // has been dropped.
      System.gc();
    }
  }
  
  /**
   * Returns the canvas to the no-file state. The old history is cleared and released before the
   * new ImageHistory(4) is made, the empty filePath is what openPreviousImage and openNextImage
   * check for, and the scale cache and preview are dropped so paint no longer shows pixels of the
   * old image.
   */
  public final void reset()
  {
    if (this.document != null) {
      this.document.clear();
    }
    if (this.history != null)
    {
      this.history.clear();
      this.history = null;
      System.gc();
    }
    this.history = new ImageHistory(4);
    this.filePath = "";
    this.editCount = 0;
    clearScaleCache();
    clearPreview();
  }
  
  public final void clearScaleCache()
  {
    if (this.scaledImage != null)
    {
      this.scaledImage = null;
      System.gc();
    }
    this.cachedScaledHeight = -1;
    this.cachedScaledWidth = -1;
  }
  
  /**
   * Base constructor: reset creates the history, so every instance starts with a non-null, empty
   * history and an empty filePath.
   */
  private ImageCanvas(Frame frame)
  {
    reset();
    this.ownerFrame = frame;
  }
  
  /**
   * width and height only seed viewSize until the first paint replaces them with the viewport
   * size; scrollPane is queried on every paint, so it must be non-null.
   */
  public ImageCanvas(Frame frame, int width, int height, ScrollPane scrollPane)
  {
    this(frame);
    this.viewSize.width = width;
    this.viewSize.height = height;
    this.scrollPane = scrollPane;
  }
  
  public final void setRenderSettings(RenderSettings renderSettings)
  {
    this.renderSettings = renderSettings;
  }
  
  public final void setBorderVisible(boolean visible)
  {
    this.borderVisible = visible;
  }
  
  public final boolean isBorderVisible()
  {
    return this.borderVisible;
  }
  
  /**
   * Replaces viewSize with the caller's Dimension object itself rather than resizing the
   * component, so paint's later writes to viewSize also change that object.
   */
  @Override
  public final void setSize(Dimension size)
  {
    this.viewSize = size;
  }
  
  @Override
  public final Dimension getSize()
  {
    // Built from the overridden getWidth and getHeight, so it follows displayMode and zoom instead
    // of the component bounds.
    return new Dimension(getWidth(), getHeight());
  }
  
  public final void setViewHeight(int height)
  {
    this.viewSize.height = height;
  }
  
  public final void setViewWidth(int width)
  {
    this.viewSize.width = width;
  }
  
  /**
   * Only stores the factor; it neither repaints nor clears the scale cache, so the new zoom shows
   * after the next repaint, where paint compares the cached scaled size itself.
   */
  public final void setZoom(double zoom)
  {
    this.zoom = zoom;
  }
  
  public final double getZoom()
  {
    return this.zoom;
  }
  
  /**
   * Returns the zoom at which the zoomed image fits within maxDimension on both sides, or the
   * current zoom if neither side exceeds it. An oversized width scales the height in proportion,
   * an oversized height is capped, and the zoom is read back as height over image height. Example:
   * 4000x1000 at zoom 1 gives height 1000*2048/4000 = 512 and returns 0.512; 1000x3000 gives
   * height 2048 and returns about 0.683.
   */
  public final double computeFitZoom()
  {
    double scaledWidth = this.zoom * this.history.getWidth();
    double scaledHeight = this.zoom * this.history.getHeight();
    if (scaledWidth > this.maxDimension) {
      // maxDimension / scaledWidth mixes int and double, so the division is done in double and
      // keeps its fraction.
      scaledHeight *= this.maxDimension / scaledWidth;
    }
    if (scaledHeight > this.maxDimension) {
      scaledHeight = this.maxDimension;
    }
    return scaledHeight / this.history.getHeight();
  }
  
  /**
   * True when either zoomed side is strictly greater than maxDimension; a side of exactly 2048
   * does not count.
   */
  public final boolean exceedsMaxDimension()
  {
    double scaledWidth = this.zoom * this.history.getWidth();
    double scaledHeight = this.zoom * this.history.getHeight();
    if (scaledWidth > this.maxDimension) {
      return true;
    }
    if (scaledHeight > this.maxDimension) {
      return true;
    }
    return false;
  }
  
  /**
   * Mode 0 reports the larger of the viewport height and the zoomed image height truncated to int,
   * so a taller zoomed image makes the canvas scrollable. Example: a 600-pixel viewport with a
   * 1000-pixel image gives 600 at zoom 0.5 and 2000 at zoom 2. Mode 1, mode 0 without a history
   * and any other mode report the viewport height.
   */
  @Override
  public final int getHeight()
  {
    switch (this.displayMode)
    {
    case 1: 
      return this.viewSize.height;
    case 0: 
      if (this.history == null) {
        return this.viewSize.height;
      }
      double scaledHeight = this.zoom * this.history.getHeight();
      if (this.viewSize.height > (int)scaledHeight) {
        return this.viewSize.height;
      }
      return (int)scaledHeight;
    }
    return this.viewSize.height;
  }
  
  /**
   * Reports 0 instead of querying the history when no image is loaded; getImageWidth does the
   * same.
   */
  public final int getImageHeight()
  {
    if (!hasImage()) {
      return 0;
    }
    return this.history.getHeight();
  }
  
  public final int getImageWidth()
  {
    if (!hasImage()) {
      return 0;
    }
    return this.history.getWidth();
  }
  
  /**
   * Checks only for null objects, not hasImage, so unlike getDocument it still asks a document
   * without an image for its layer count.
   */
  public final int getLayerCount()
  {
    if ((this.history == null) || (this.document == null)) {
      return 0;
    }
    return this.document.getLayerCount();
  }
  
  /**
   * Width counterpart of getHeight with the same mode rules.
   */
  @Override
  public final int getWidth()
  {
    switch (this.displayMode)
    {
    case 1: 
      return this.viewSize.width;
    case 0: 
      if (this.history == null) {
        return this.viewSize.width;
      }
      double scaledWidth = this.zoom * this.history.getWidth();
      if (this.viewSize.width > (int)scaledWidth) {
        return this.viewSize.width;
      }
      return (int)scaledWidth;
    }
    return this.viewSize.width;
  }
  
  public final void setScaleQuality(int quality)
  {
    this.scaleQuality = quality;
  }
  
  public final int getScaleQuality()
  {
    return this.scaleQuality;
  }
  
  public final void setDisplayMode(int mode)
  {
    this.displayMode = mode;
  }
  
  public final int getDisplayMode()
  {
    return this.displayMode;
  }
  
  /**
   * Layout receives the same display-mode-dependent size as getSize, not the component's real
   * bounds.
   */
  @Override
  public final Dimension getPreferredSize()
  {
    return getSize();
  }
  
  /**
   * Returns the committed history image, never the pending preview; null without an image.
   */
  public final BufferedImage getCurrentImage()
  {
    if (!hasImage()) {
      return null;
    }
    return this.history.getCurrent();
  }
  
  public final EditableImage getDocument()
  {
    if (!hasImage()) {
      return null;
    }
    return this.document;
  }
  
  public final String getFilePath()
  {
    return this.filePath;
  }
  
  public final int getEditCount()
  {
    return this.editCount;
  }
  
  public final boolean hasImage()
  {
    if (this.history == null) {
      return false;
    }
    if (this.history.getCurrent() != null) {
      return true;
    }
    return false;
  }
  
  /**
   * Draws background, optional border and image into the back buffer, then copies the
   * viewport-sized region at the scroll position to the screen. Everything is drawn in canvas
   * coordinates, so the buffer spans the whole reported canvas and scrolling only changes which
   * part is copied.
   */
  @Override
  public final void paint(Graphics graphics)
  {
    // viewSize is refreshed from the scroll pane before the size getters run below; in mode 1 this
    // is what makes the canvas track the viewport.
    this.viewSize.width = this.scrollPane.getViewportSize().width;
    this.viewSize.height = this.scrollPane.getViewportSize().height;
    
    int scrollX = this.scrollPane.getScrollPosition().x;
    int scrollY = this.scrollPane.getScrollPosition().y;
    // The back buffer is reallocated only when the reported size changes, for example after a zoom
    // change in mode 0, not on every paint.
    if (this.lastWidth != getWidth() || this.lastHeight != getHeight())
    {
      this.offscreenImage = null;
      this.offscreenImage = createImage(getWidth(), getHeight());
      
      this.lastWidth = getWidth();
      this.lastHeight = getHeight();
    }
    Graphics offscreen = this.offscreenImage.getGraphics();
    // Checkerboard: only cells overlapping the visible area are filled, and sizes below 2 become
    // 2. Loops start at the scroll offset rounded down to a multiple of cellSize, so the pattern
    // stays fixed to the canvas while scrolling; cellSize 8 with scrollX 21 starts at x = 16.
    // Column plus row parity picks the colour: cell column 3, row 2 sums to 5, odd, so it gets the
    // checker colour.
    if (this.renderSettings.getBackgroundMode() != 0)
    {
      int cellSize = this.renderSettings.getCheckerSize();
      if (cellSize < 2) {
        cellSize = 2;
      }
      for (int y = scrollY - scrollY % cellSize; y < scrollY + this.viewSize.height; y += cellSize) {
        for (int x = scrollX - scrollX % cellSize; x < scrollX + this.viewSize.width; x += cellSize)
        {
          offscreen.setColor((y / cellSize + x / cellSize) % 2 == 0 ? this.renderSettings.getBackgroundColor() : this.renderSettings.getCheckerColor());
          offscreen.fillRect(x, y, cellSize, cellSize);
        }
      }
    }
    else
    {
      offscreen.setColor(this.renderSettings.getBackgroundColor());
      offscreen.fillRect(scrollX, scrollY, scrollX + this.viewSize.width, scrollY + this.viewSize.height);
    }
    // The history image is the default and a pending preview replaces it, so previews are shown
    // without touching the history.
    BufferedImage image = this.history.getCurrent();
    if (hasImage())
    {
      if (this.preview != null) {
        image = this.preview;
      }
      double canvasWidth = getWidth();
      double canvasHeight = getHeight();
      double imageWidth = image.getWidth();
      double imageHeight = image.getHeight();
      
      boolean shrunk = false;
      
      int viewX = this.scrollPane.getScrollPosition().x;
      int viewY = this.scrollPane.getScrollPosition().y;
      
      // In mode 0 the canvas is at least the zoomed size truncated to int, so the fit below can
      // only trim a fractional pixel there; in mode 1 it fits the whole image into the viewport.
      double drawWidth = imageWidth * this.zoom;
      double drawHeight = imageHeight * this.zoom;
      // Shrink the zoomed image to fit the canvas, keeping its aspect ratio
      if (drawWidth > canvasWidth)
      {
        drawHeight *= canvasWidth / drawWidth;
        drawWidth = canvasWidth;
        shrunk = true;
      }
      if (drawHeight > canvasHeight)
      {
        drawWidth *= canvasHeight / drawHeight;
        drawHeight = canvasHeight;
        shrunk = true;
      }
      // The leftover space is halved with a right shift to centre the image. Example: a 1600x900
      // image at zoom 1 on an 800x600 canvas is fitted to 800x450, giving left 0 and top (600 -
      // 450) >> 1 = 75.
      int left = (int)(canvasWidth - drawWidth) >> 1;
      int top = (int)(canvasHeight - drawHeight) >> 1;
      
      int width = (int)drawWidth;
      int height = (int)drawHeight;
      // The frame is drawn one pixel outside the image rectangle on all four sides, so it never
      // covers image pixels.
      if (this.borderVisible)
      {
        offscreen.setColor(this.renderSettings.getBorderColor());
        offscreen.drawLine(left - 1, top - 1, left + width, top - 1);
        offscreen.drawLine(left - 1, top - 1, left - 1, top + height);
        offscreen.drawLine(left + width, top, left + width, top + height);
        offscreen.drawLine(left, top + height, left + width, top + height);
      }
      // A fitted image is drawn from the cached getScaledInstance copy, rebuilt when the fitted
      // size differs from the cached one. Each side is raised to at least 1 because
      // getScaledInstance rejects a zero size, which a very thin image can round to.
      if (shrunk)
      {
        if ((this.cachedScaledWidth != (int)drawWidth) || (this.cachedScaledHeight != (int)drawHeight))
        {
          clearScaleCache();
          
          this.cachedScaledWidth = ((int)Math.round(drawWidth));
          this.cachedScaledHeight = ((int)Math.round(drawHeight));
          if (this.cachedScaledWidth == 0) {
            this.cachedScaledWidth = 1;
          }
          if (this.cachedScaledHeight == 0) {
            this.cachedScaledHeight = 1;
          }
          this.scaledImage = image.getScaledInstance(this.cachedScaledWidth, this.cachedScaledHeight, this.scaleQuality == 0 ? Image.SCALE_FAST : Image.SCALE_SMOOTH);
        }
        offscreen.drawImage(this.scaledImage, left, top, width, height, this);
      }
      else
      {
        // An unfitted image is cut to its visible part: the destination starts at the image offset
        // plus the scroll position and spans at most one viewport, and the source is that region
        // divided by zoom. Example: zoom 2, scroll (100, 40), offset 0 and an 800x600 viewport
        // draw source (50, 20)-(450, 320) into (100, 40)-(900, 640).
        int destX1 = left + viewX;
        int destY1 = top + viewY;
        int destX2 = Math.min(width, this.viewSize.width) + destX1;
        int destY2 = Math.min(height, this.viewSize.height) + destY1;
        
        int sourceX1 = (int)(viewX / this.zoom);
        int sourceY1 = (int)(viewY / this.zoom);
        int sourceX2 = (int)(Math.min(width, this.viewSize.width) / this.zoom) + sourceX1;
        int sourceY2 = (int)(Math.min(height, this.viewSize.height) / this.zoom) + sourceY1;
        
        Graphics2D offscreen2D = (Graphics2D)offscreen;
        // The rendering hint follows scaleQuality in the same way the scaling hint does in the
        // fitted branch.
        offscreen2D.setRenderingHint(RenderingHints.KEY_RENDERING, this.scaleQuality == 0 ? RenderingHints.VALUE_RENDER_SPEED : RenderingHints.VALUE_RENDER_QUALITY);
        
        offscreen2D.drawImage(image, destX1, destY1, destX2, destY2, sourceX1, sourceY1, sourceX2, sourceY2, this);
      }
    }
    // The buffer's Graphics is released on every paint; the next paint takes a new one from
    // offscreenImage.
    offscreen.dispose();
    // Only the viewport-sized region at the scroll position is copied, to the same coordinates on
    // screen; the second branch is the same copy for a scroll position of (0, 0).
    if ((scrollX | scrollY) != 0) {
      graphics.drawImage(this.offscreenImage, scrollX, scrollY, scrollX + this.viewSize.width, scrollY + this.viewSize.height, scrollX, scrollY, scrollX + this.viewSize.width, scrollY + this.viewSize.height, this);
    } else {
      graphics.drawImage(this.offscreenImage, 0, 0, this.viewSize.width, this.viewSize.height, 0, 0, this.viewSize.width, this.viewSize.height, this);
    }
  }
  
  /**
   * Returns 0 on success, 1 when the dialog is cancelled, and 2 when the file cannot be read, is
   * in an unknown format, or is refused by the document.
   */
  public final int loadAlphaChannel()
  {
    FileDialog dialog = new FileDialog(this.ownerFrame, "アルファチャンネルを読み込みます");
    dialog.setMode(FileDialog.LOAD);
    dialog.setFile(ImageFileFilter.getFilePattern());
    // ImageFileFilter(0) is the filter used by every open dialog and by the navigation listings;
    // the save dialogs use ImageFileFilter(1).
    dialog.setFilenameFilter(new ImageFileFilter(0));
    dialog.setVisible(true);
    // A null file name means the modal dialog was cancelled.
    if (dialog.getFile() == null) {
      return 1;
    }
    String path = dialog.getDirectory() + dialog.getFile();
    dialog.dispose();
    
    BufferedImage image;
    try
    {
      image = ImageIO.read(new File(path));
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      return 2;
    }
    // ImageIO.read returns null when no registered reader recognises the file, which is reported
    // as 2 just like a thrown exception.
    if (image == null) {
      return 2;
    }
    if (!this.document.loadAlphaChannel(image)) {
      return 2;
    }
    // The document changed in place, so its image is pushed as a new history entry and counted as
    // one edit.
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return 0;
  }
  
  /**
   * Returns 0 on success, 1 on cancel (including a negative JPEG quality), and 2 on write failure
   * or an unsupported extension.
   */
  public final int saveAlphaChannel()
  {
    FileDialog dialog = new FileDialog(this.ownerFrame, "アルファチャンネルを書き出します");
    dialog.setMode(FileDialog.SAVE);
    // The default name is the loaded file name cut at its last dot, plus _alpha and the loaded
    // file's extension; a name cat.v2.png is cut to cat.v2, giving cat.v2_alpha. followed by
    // whatever getExtension returns for the loaded path.
    String name = this.filePath;
    
    String baseName = null;
    if (name != null)
    {
      name = EditableImage.getFileName(name);
      if (name.lastIndexOf(".") != -1) {
        name = name.substring(0, name.lastIndexOf("."));
      }
      baseName = name;
    }
    dialog.setFile(baseName + "_alpha." + EditableImage.getExtension(this.filePath));
    dialog.setFilenameFilter(new ImageFileFilter(1));
    dialog.setVisible(true);
    if (dialog.getFile() == null) {
      return 1;
    }
    String path = dialog.getDirectory() + dialog.getFile();
    dialog.dispose();
    // A name typed without an extension is saved as PNG.
    if (EditableImage.getExtension(path) == "") {
      path = path + ".png";
    }
    // Extensions not accepted by ImageFileFilter in mode 1, the save dialog's mode, fail with 2
    // before anything is written.
    if (!ImageFileFilter.isSupported(path, 1)) {
      return 2;
    }
    boolean written;
    // JPEG is detected case-insensitively by a jpg or jpeg extension and asks for a quality first;
    // a negative quality from the dialog counts as cancel. This branch passes false to
    // getAlphaChannelImage, the other branch true.
    if ((EditableImage.getExtension(path).toLowerCase().compareTo("jpg") == 0) || (EditableImage.getExtension(path).toLowerCase().compareTo("jpeg") == 0))
    {
      JpegOptionsDialog optionsDialog = new JpegOptionsDialog(this.ownerFrame, "JPEG品質の設定");
      optionsDialog.setVisible(true);
      double quality = optionsDialog.getQuality();
      if (quality < 0.0D) {
        return 1;
      }
      written = writeJpeg(this.document.getAlphaChannelImage(false), path, quality);
    }
    else
    {
      try
      {
        // ImageIO.write returns false when no writer exists for the extension's format name, which
        // ends as result 2 like an exception.
        written = ImageIO.write(this.document.getAlphaChannelImage(true), EditableImage.getExtension(path).toLowerCase(), new File(path));
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        written = false;
      }
    }
    if (!written) {
      return 2;
    }
    return 0;
  }
  
  /**
   * Returns 2 when the clipboard holds no image. Otherwise the image is loaded as if opened from
   * Clipboard.png in the working directory, without reading from disk, so saving and navigation
   * have a path to start from. Example: new File(".") is absolute /work/., whose parent /work
   * gives /work/Clipboard.png.
   */
  public final int pasteClipboardImage()
  {
    BufferedImage image = EditableImage.getClipboardImage();
    if (image == null) {
      return 2;
    }
    String directory = new File(".").getAbsoluteFile().getParent();
    if (!directory.endsWith(File.separator)) {
      directory = directory + File.separator;
    }
    loadImage(image, directory + "Clipboard.png");
    return 0;
  }
  
  /**
   * Shared by open and paste. reset first clears the old image, undo entries and edit count, then
   * the new image becomes the first entry of the fresh history and the document is set from the
   * history's current image; filePath is set last because reset has just emptied it.
   */
  private void loadImage(BufferedImage image, String path)
  {
    reset();
    this.history.push(image);
    repaint();
    this.document.setImage(this.history.getCurrent());
    this.filePath = path;
  }
  
  /**
   * Reports 0 or 2 through the one-element status array because the return value carries the
   * image; null means failure whether ImageIO threw or found no reader.
   */
  private static BufferedImage readImage(int[] status, String path)
  {
    BufferedImage image;
    try
    {
      image = ImageIO.read(new File(path));
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      status[0] = 2;
      return null;
    }
    if (image == null)
    {
      status[0] = 2;
      return null;
    }
    status[0] = 0;
    return image;
  }
  
  /**
   * Returns 2 when the file can't be decoded, leaving the current image and history untouched, and
   * 0 after replacing them.
   */
  public final int openPath(String path)
  {
    int[] status = new int[1];
    BufferedImage image = readImage(status, path);
    if (image == null) {
      return status[0];
    }
    loadImage(image, path);
    return 0;
  }
  
  /**
   * Returns 1 on cancel, otherwise the result of openPath.
   */
  public final int openImageDialog()
  {
    FileDialog dialog = new FileDialog(this.ownerFrame, "画像ファイルを読み込みます");
    dialog.setMode(FileDialog.LOAD);
    dialog.setFile(ImageFileFilter.getFilePattern());
    dialog.setFilenameFilter(new ImageFileFilter(0));
    dialog.setVisible(true);
    if (dialog.getFile() == null) {
      return 1;
    }
    String path = dialog.getDirectory() + dialog.getFile();
    dialog.dispose();
    
    return openPath(path);
  }
  
  /**
   * Opens the file before the current one among the directory's image files, wrapping to the last:
   * with 5 files and the current at index 0, (0 - 1 + 5) % 5 = 4, where adding files.length keeps
   * the index non-negative. The order is whatever File.listFiles returns, which is not guaranteed
   * to be sorted. File.compareTo compares abstract paths, so the current file is found only if it
   * is listed in the same path form as filePath.
   */
  public final int openPreviousImage()
  {
    String path = this.filePath;
    if (this.filePath.compareTo("") != 0)
    {
      File directory = new File(EditableImage.getDirectory(this.filePath));
      File[] files = directory.listFiles(new ImageFileFilter(0));
      File current = new File(this.filePath);
      int index = -1;
      for (int i = 0; i < files.length; i++) {
        if (current.compareTo(files[i]) == 0)
        {
          index = i;
          break;
        }
      }
      if (index == -1) {
        path = null;
      } else {
        path = files[((index - 1 + files.length) % files.length)].getAbsolutePath();
      }
    }
    else
    {
      path = null;
    }
    return openPath(path);
  }
  
  /**
   * Mirror of openPreviousImage that steps forward and wraps to the first file: index 4 of 5 gives
   * (4 + 1) % 5 = 0.
   */
  public final int openNextImage()
  {
    String path = this.filePath;
    if (this.filePath.compareTo("") != 0)
    {
      File directory = new File(EditableImage.getDirectory(this.filePath));
      File[] files = directory.listFiles(new ImageFileFilter(0));
      File current = new File(this.filePath);
      int index = -1;
      for (int i = 0; i < files.length; i++) {
        if (current.compareTo(files[i]) == 0)
        {
          index = i;
          break;
        }
      }
      if (index == -1) {
        path = null;
      } else {
        path = files[((index + 1) % files.length)].getAbsolutePath();
      }
    }
    else
    {
      path = null;
    }
    return openPath(path);
  }
  
  /**
   * Uses the first registered "jpg" writer. ImageWriteParam.MODE_EXPLICIT is the compression mode
   * which setCompressionQuality needs; that call accepts only values from 0.0 to 1.0. Only
   * IOException is caught.
   */
  private static boolean writeJpeg(BufferedImage image, String path, double quality)
  {
    boolean written;
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
    // try-with-resources closes the output stream on success and on failure, before the finally
    // block disposes the writer.
    try (ImageOutputStream output = ImageIO.createImageOutputStream(new File(path)))
    {
      writer.setOutput(output);
      ImageWriteParam writeParam = writer.getDefaultWriteParam();
      writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      writeParam.setCompressionQuality((float)quality);
      // Null stream metadata and an IIOImage without thumbnails or metadata write just the pixels
      // at the chosen compression quality.
      writer.write(null, new IIOImage(image, null, null), writeParam);
      written = true;
    }
    catch (IOException exception)
    {
      exception.printStackTrace();
      written = false;
    }
    finally
    {
      writer.dispose();
    }
    return written;
  }
  
  /**
   * Returns 2 without an image, else 0; the committed history image, not a pending preview, goes
   * to the system clipboard with no ownership callback.
   */
  public final int copyToClipboard()
  {
    if (!hasImage()) {
      return 2;
    }
    BufferedImage image = this.history.getCurrent();
    if (image != null) {
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable(image), null);
    }
    return 0;
  }
  
  /**
   * Same dialog and extension handling as saveAlphaChannel, but writes the document image and
   * defaults to the loaded file's name. For JPEG the quality dialog also chooses the writer:
   * useStandardWriter true takes writeJpeg, false takes ImageWriterUtil.writeWithQuality; other
   * formats go through ImageWriterUtil.write.
   */
  public final int saveImageFile()
  {
    if (!hasImage()) {
      return 2;
    }
    FileDialog dialog = new FileDialog(this.ownerFrame, "画像ファイルを保存します");
    dialog.setMode(FileDialog.SAVE);
    dialog.setFile(EditableImage.getFileName(this.filePath));
    dialog.setFilenameFilter(new ImageFileFilter(1));
    dialog.setVisible(true);
    if (dialog.getFile() == null) {
      return 1;
    }
    String path = dialog.getDirectory() + dialog.getFile();
    dialog.dispose();
    if (EditableImage.getExtension(path) == "") {
      path = path + ".png";
    }
    // Checked again after the modal dialog returns, before anything is written.
    if (!hasImage()) {
      return 2;
    }
    if (!ImageFileFilter.isSupported(path, 1)) {
      return 2;
    }
    boolean written;
    if ((EditableImage.getExtension(path).toLowerCase().compareTo("jpg") == 0) || (EditableImage.getExtension(path).toLowerCase().compareTo("jpeg") == 0))
    {
      JpegOptionsDialog optionsDialog = new JpegOptionsDialog(this.ownerFrame, "JPEG品質の設定");
      optionsDialog.setVisible(true);
      double quality = optionsDialog.getQuality();
      boolean standardWriter = optionsDialog.useStandardWriter();
      if (quality < 0.0D) {
        return 1;
      }
      if (standardWriter) {
        written = writeJpeg(this.document.getImage(), path, quality);
      } else {
        written = ImageWriterUtil.writeWithQuality(path, this.document.getImage(), quality);
      }
    }
    else
    {
      written = ImageWriterUtil.write(path, this.document.getImage());
    }
    if (!written) {
      return 2;
    }
    // After a successful write the image counts as unchanged, and later save dialogs and
    // navigation start from the new path.
    this.editCount = 0;
    this.filePath = path;
    if (EditableImage.getExtension(path) == "") {
      this.filePath += ".png";
    }
    return 0;
  }
  
  /**
   * Both report false without an image, whatever the history itself would answer.
   */
  public final boolean canUndo()
  {
    if (!hasImage()) {
      return false;
    }
    return this.history.canUndo();
  }
  
  public final boolean canRedo()
  {
    if (!hasImage()) {
      return false;
    }
    return this.history.canRedo();
  }
  
  /**
   * Has no hasImage check and relies on the history the constructor creates through reset. After
   * the history steps back, the document is resynced to the restored image, the stale scaled copy
   * is dropped and one edit is uncounted; two applied edits followed by one undo leave editCount
   * at 1.
   */
  public final boolean undo()
  {
    if (!this.history.undo()) {
      return false;
    }
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    this.editCount -= 1;
    return true;
  }
  
  /**
   * Counterpart of undo: one edit is counted back for each step redone.
   */
  public final boolean redo()
  {
    if (!this.history.redo()) {
      return false;
    }
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * Pattern shared by every apply method: the ImageEffects routine changes the document in place,
   * its image is pushed as a new history entry, the scaled copy is dropped because the pixels
   * changed, a repaint is requested and one edit is counted. Returns false without an image.
   */
  public final boolean applyBackgroundPaint(int red, int green, int blue)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyBackgroundPaint(this.document, red, green, blue);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * Pattern shared by every preview method: resetting the document to the history's current image
   * makes the next preview or apply start from the committed state instead of stacking on this
   * result. No history entry and no edit count are added.
   */
  public final boolean previewBackgroundPaint(int red, int green, int blue)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyBackgroundPaint(this.document, red, green, blue);
    // Keep the result as a preview and restore the document from history
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyGaussianBlur(int radius, double sigma, int channel, boolean preserveAlpha)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyGaussianBlur(this.document, radius, sigma, channel, preserveAlpha);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewGaussianBlur(int radius, double sigma, int channel, boolean preserveAlpha)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyGaussianBlur(this.document, radius, sigma, channel, preserveAlpha);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  /**
   * Contrast is carried out by ImageEffects.applyRangeCurve with amount and channel as given;
   * previewContrast does the same without committing.
   */
  public final boolean applyContrast(int amount, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyRangeCurve(this.document, amount, channel);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewContrast(int amount, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyRangeCurve(this.document, amount, channel);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyGamma(double gamma, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyGammaCurve(this.document, gamma, channel);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewGamma(double gamma, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyGammaCurve(this.document, gamma, channel);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  /**
   * Exposure is carried out by ImageEffects.applyPowerCurve with factor and channel as given.
   */
  public final boolean applyExposure(double factor, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyPowerCurve(this.document, factor, channel);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewExposure(double factor, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyPowerCurve(this.document, factor, channel);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyHsbAdd(int hue, int saturation, int brightness)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyHsbAdd(this.document, hue, saturation, brightness);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewHsbAdd(int hue, int saturation, int brightness)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyHsbAdd(this.document, hue, saturation, brightness);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applySbContrast(int lightness, int saturation)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applySbContrast(this.document, lightness, saturation);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewSbContrast(int lightness, int saturation)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applySbContrast(this.document, lightness, saturation);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyInvert(int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyInvertCurve(this.document, channel);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewInvert(int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyInvertCurve(this.document, channel);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyCurve(int[] table, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyCurve(this.document, table, channel);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewCurve(int[] table, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyCurve(this.document, table, channel);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  /**
   * Stretches levels with one range for all channels: a combined histogram is computed into the
   * filter, ImageEffects.findLowIndex and findHighIndex pick the range ends from it, and the same
   * filter then applies the stretch. autoLevelsPerChannel instead measures and stretches red,
   * green and blue separately.
   */
  public final boolean autoLevels()
  {
    if (!hasImage()) {
      return false;
    }
    EditableImage doc = this.document;
    FilterBuilder filter = new FilterBuilder();
    filter.selectAllChannels();
    doc.computeHistogram(filter);
    filter.setStretchRange(ImageEffects.findLowIndex(filter.getHistogram()), ImageEffects.findHighIndex(filter.getHistogram()));
    doc.applyFilter(filter);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean equalize()
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyEqualizePerChannel(this.document);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * Builds one stretch table per colour channel. Each select call picks the channel,
   * computeHistogram refills the same filter's histogram, and buildStretchTable writes the table
   * in place from that histogram's low and high indices. A channel must be selected before its
   * histogram is computed, and its table built before the next computeHistogram overwrites the
   * histogram; the three arrays taken after resetTables(0) are then set back and applied in one
   * pass.
   */
  public final boolean autoLevelsPerChannel()
  {
    if (!hasImage()) {
      return false;
    }
    EditableImage doc = this.document;
    FilterBuilder filter = new FilterBuilder();
    filter.resetTables(0);
    int[] redTable = filter.getRedTable();
    int[] greenTable = filter.getGreenTable();
    int[] blueTable = filter.getBlueTable();
    filter.selectRed();
    doc.computeHistogram(filter);
    FilterBuilder.buildStretchTable(redTable, ImageEffects.findLowIndex(filter.getHistogram()), ImageEffects.findHighIndex(filter.getHistogram()));
    filter.selectGreen();
    doc.computeHistogram(filter);
    FilterBuilder.buildStretchTable(greenTable, ImageEffects.findLowIndex(filter.getHistogram()), ImageEffects.findHighIndex(filter.getHistogram()));
    filter.selectBlue();
    doc.computeHistogram(filter);
    FilterBuilder.buildStretchTable(blueTable, ImageEffects.findLowIndex(filter.getHistogram()), ImageEffects.findHighIndex(filter.getHistogram()));
    filter.setRedTable(redTable);
    filter.setGreenTable(greenTable);
    filter.setBlueTable(blueTable);
    doc.applyFilter(filter);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean equalizeSaturation()
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyEqualizeSaturation(this.document);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean equalizeLuma()
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyEqualizeLuma(this.document);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * Stretches one channel, index 0 of computeChannelHistogram, through a 256-entry lookup table.
   * resetSettings runs after the histogram is read and before the table is set, so the
   * applyChannelFilter pass is configured only by the lookup table.
   */
  public final boolean autoLevelsSingleChannel()
  {
    if (!hasImage()) {
      return false;
    }
    EditableImage doc = this.document;
    FilterBuilder filter = new FilterBuilder();
    doc.computeChannelHistogram(filter, 0);
    int[] table = new int[256];
    FilterBuilder.buildStretchTable(table, ImageEffects.findLowIndex(filter.getHistogram()), ImageEffects.findHighIndex(filter.getHistogram()));
    filter.resetSettings();
    filter.setLookupTable(table);
    doc.applyChannelFilter(filter);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * Matches red and blue to green. Green's table is left as resetTables(0) produced it. Red and blue
   * curves are then searched so that their output means come closest to green's mean.
   */
  public final boolean autoColorBalance()
  {
    if (!hasImage()) {
      return false;
    }
    EditableImage doc = this.document;
    FilterBuilder filter = new FilterBuilder();
    filter.resetTables(0);
    int[] redTable = filter.getRedTable();
    int[] greenTable = filter.getGreenTable();
    int[] blueTable = filter.getBlueTable();
    FilterBuilder redFilter = new FilterBuilder();
    FilterBuilder greenFilter = new FilterBuilder();
    FilterBuilder blueFilter = new FilterBuilder();
    redFilter.selectRed();
    doc.computeHistogram(redFilter);
    greenFilter.selectGreen();
    doc.computeHistogram(greenFilter);
    blueFilter.selectBlue();
    doc.computeHistogram(blueFilter);
    // Green's mean is the target; the red and blue histograms are kept so that every trial can
    // restart from them.
    int targetMean = (int)greenFilter.getMean();
    int[] redHistogram = redFilter.getHistogram();
    int[] blueHistogram = blueFilter.getHistogram();
    // Start value for the minimum search; the strict < below keeps the earliest step when
    // distances tie.
    int bestDistance = 268435455;
    int bestStep = 0;
    // Search the red/blue curve pair whose means come closest to the green mean
    for (int step = 0; step < 80; step++)
    {
      // The red and blue curve parameters move in opposite directions in 0.5 steps and always sum
      // to 90: step 0 tries 25 and 65, step 79 tries 64.5 and 25.5. setHistogram reloads the saved
      // counts before each applyTable, so every trial starts from the measured histogram.
      FilterBuilder.buildCurve(redTable, 25.0D + step * 0.5D);
      redFilter.setHistogram(redHistogram);
      redFilter.applyTable(redTable);
      int redMean = (int)redFilter.getMean();
      FilterBuilder.buildCurve(blueTable, 65.0D - step * 0.5D);
      blueFilter.setHistogram(blueHistogram);
      blueFilter.applyTable(blueTable);
      int blueMean = (int)blueFilter.getMean();
      // Squared distance of both means from the target; a target of 120 with red 110 and blue 130
      // gives 100 + 100 = 200.
      int distance = (targetMean - redMean) * (targetMean - redMean) + (targetMean - blueMean) * (targetMean - blueMean);
      if (distance < bestDistance)
      {
        bestStep = step;
        bestDistance = distance;
      }
    }
    // After the loop the tables hold step 79's curves, so the best pair is rebuilt before the
    // filter is applied.
    FilterBuilder.buildCurve(redTable, 25.0D + bestStep * 0.5D);
    FilterBuilder.buildCurve(blueTable, 65.0D - bestStep * 0.5D);
    filter.setRedTable(redTable);
    filter.setGreenTable(greenTable);
    filter.setBlueTable(blueTable);
    doc.applyFilter(filter);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean applyColorBalance(int red, int green, int blue)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyColorBalance(this.document, red, green, blue);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewColorBalance(int red, int green, int blue)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyColorBalance(this.document, red, green, blue);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyPosterize(int levels, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyPosterize(this.document, levels, channel);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewPosterize(int levels, int channel)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyPosterize(this.document, levels, channel);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applySoftFocus(int radius, double strength, int centerX, int centerY, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyBlurMask(this.document, radius, strength, centerX, centerY, mode);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewSoftFocus(int radius, double strength, int centerX, int centerY, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyBlurMask(this.document, radius, strength, centerX, centerY, mode);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  /**
   * From here on many effects bracket the whole sequence in EditLock.lock and EditLock.unlock: the
   * effect, the preview or history update, the cache clear and the repaint request all happen
   * while the lock is held.
   */
  public final boolean previewMedian(int radius)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyMedian(this.document, radius);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  /**
   * Same lock bracket as previewMedian around the usual apply steps.
   */
  public final boolean applyMedian(int radius)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyMedian(this.document, radius);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewUnsharpMask(int radius, double strength)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyUnsharpMask(this.document, radius, strength);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyUnsharpMask(int radius, double strength)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyUnsharpMask(this.document, radius, strength);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyRotation(double angle)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyRotation(this.document, angle);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewRotation(double angle)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyRotation(this.document, angle);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyAntiAliasing(double strength, int repeats, int mode, boolean flatten)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyAntiAliasing(this.document, strength, repeats, mode, flatten);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewAntiAliasing(double strength, int repeats, int mode, boolean flatten)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyAntiAliasing(this.document, strength, repeats, mode, flatten);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyWarpsharp(double depth, int radius, int blur)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyWarpsharp(this.document, depth, radius, blur);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewWarpsharp(double depth, int radius, int blur)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyWarpsharp(this.document, depth, radius, blur);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewSharpen(double amount)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applySharpen(this.document, amount);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applySharpen(double amount)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applySharpen(this.document, amount);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewLocalAverage(int size, int opacity)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLocalAverage(this.document, size, opacity);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyLocalAverage(int size, int opacity)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLocalAverage(this.document, size, opacity);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyExpansion(int order, int kind)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyExpansion(this.document, order, kind);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewExpansion(int order, int kind)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyExpansion(this.document, order, kind);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyGrayLevels(int levels)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyGrayLevels(this.document, levels);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewGrayLevels(int levels)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyGrayLevels(this.document, levels);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyThinning(int mode, int direction)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyThinning(this.document, mode, direction);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewThinning(int mode, int direction)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyThinning(this.document, mode, direction);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyBokeh(int radius, double strength)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyBokeh(this.document, radius, strength);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewBokeh(int radius, double strength)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyBokeh(this.document, radius, strength);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  /**
   * The arguments are reordered for ImageEffects.applyColorMatrix: alpha comes first, then red,
   * green and blue.
   */
  public final boolean applyMagnification(double red, double green, double blue, double alpha)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyColorMatrix(this.document, alpha, red, green, blue);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewMagnification(double red, double green, double blue, double alpha)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyColorMatrix(this.document, alpha, red, green, blue);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  /**
   * Same alpha-first reordering as applyMagnification, here into
   * ImageEffects.applyColorMatrixNormalized.
   */
  public final boolean applyProportion(double red, double green, double blue, double alpha)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyColorMatrixNormalized(this.document, alpha, red, green, blue);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewProportion(double red, double green, double blue, double alpha)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyColorMatrixNormalized(this.document, alpha, red, green, blue);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean grayscale()
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyGrayscale(this.document);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean applyThreshold(int threshold)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyThreshold(this.document, threshold);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewThreshold(int threshold)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyThreshold(this.document, threshold);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyOutlinePursuit(int color, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyOutlinePursuit(this.document, color, mode);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewOutlinePursuit(int color, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyOutlinePursuit(this.document, color, mode);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  /**
   * Ripple amplitude and wavelength are handed to ImageEffects.applyLayerMode as given, inside the
   * lock bracket.
   */
  public final boolean applyRipple(int amplitude, int wavelength)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLayerMode(this.document, amplitude, wavelength);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewRipple(int amplitude, int wavelength)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLayerMode(this.document, amplitude, wavelength);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyTransparentColor(int red, int green, int blue)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyTransparentColor(this.document, red, green, blue);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewTransparentColor(int red, int green, int blue)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyTransparentColor(this.document, red, green, blue);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyReduction(int order, int kind)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyReduction(this.document, order, kind);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewReduction(int order, int kind)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyReduction(this.document, order, kind);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyOilPaint(int radius, int levels)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyOilPaint(this.document, radius, levels);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewOilPaint(int radius, int levels)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyOilPaint(this.document, radius, levels);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyAreaAverage(int radius, int opacity)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyAreaAverage(this.document, radius, opacity);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewAreaAverage(int radius, int opacity)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyAreaAverage(this.document, radius, opacity);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyCrystallize(int size, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLayerBlend(this.document, size, mode);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewCrystallize(int size, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLayerBlend(this.document, size, mode);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyScroll(int dx, int dy, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyShift(this.document, dx, dy, mode);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewScroll(int dx, int dy, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyShift(this.document, dx, dy, mode);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyEdgeDetect(int operator, int output, int blur, double strength, int levels)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyEdgeDetect(this.document, operator, output, blur, strength, levels);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewEdgeDetect(int operator, int output, int blur, double strength, int levels)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyEdgeDetect(this.document, operator, output, blur, strength, levels);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyOutlineBlur(int output, int operator, double strength, int radius)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyOutlineBlur(this.document, output, operator, strength, radius);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewOutlineBlur(int output, int operator, double strength, int radius)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyOutlineBlur(this.document, output, operator, strength, radius);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  /**
   * The corners travel in a FilterBuilder: setStart takes (x1, y1), setEnd takes (x2, y2), and
   * EditableImage.crop reads them from it.
   */
  public final boolean crop(int x1, int y1, int x2, int y2)
  {
    if (!hasImage()) {
      return false;
    }
    EditableImage doc = this.document;
    FilterBuilder filter = new FilterBuilder();
    filter.setStart(x1, y1);
    filter.setEnd(x2, y2);
    doc.crop(filter);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * Only markRegion runs here, so the preview keeps the full image with the chosen rectangle
   * marked and the cut itself happens in crop; 16 is passed to markRegion as given.
   */
  public final boolean previewCrop(int x1, int y1, int x2, int y2)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.markRegion(this.document, x1, y1, x2, y2, 16);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyInsertBlank(int top, int left, int bottom, int right, boolean wrap)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyInsertBlank(this.document, top, left, bottom, right, wrap);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * When wrap is false, the original image's area is marked in the result: getImageWidth and
   * getImageHeight still read the history's pre-insert size, because the history has not changed
   * yet. Example: top 10, left 20 and a 100x50 image mark (20, 10)-(120, 60).
   */
  public final boolean previewInsertBlank(int top, int left, int bottom, int right, boolean wrap)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyInsertBlank(this.document, top, left, bottom, right, wrap);
    if (!wrap) {
      ImageEffects.markRegion(this.document, left, top, left + getImageWidth(), top + getImageHeight(), 512);
    }
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyHalftone(int size, int angle, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyTextureOverlay(this.document, size, angle, mode);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewHalftone(int size, int angle, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyTextureOverlay(this.document, size, angle, mode);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyBorder(int width, int color, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyRepeat(this.document, width, color, mode);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewBorder(int width, int color, int mode)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyRepeat(this.document, width, color, mode);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyReplaceColor(int from, int to, int tolerance)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyReplaceColor(this.document, from, to, tolerance);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewReplaceColor(int from, int to, int tolerance)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyReplaceColor(this.document, from, to, tolerance);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyMedianCut(int colors)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyMedianCut(this.document, colors);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewMedianCut(int colors)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyMedianCut(this.document, colors);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyLocalColorAverage(int radius, int threshold)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLocalColorAverage(this.document, radius, threshold);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewLocalColorAverage(int radius, int threshold)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLocalColorAverage(this.document, radius, threshold);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyModeFilter(int radius)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyModeFilter(this.document, radius);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewModeFilter(int radius)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyModeFilter(this.document, radius);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyBilateral(int radius, double sigma)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyBilateral(this.document, radius, sigma);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewBilateral(int radius, double sigma)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyBilateral(this.document, radius, sigma);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyDensityLine(int levels)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyDensityLine(this.document, levels);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean previewDensityLine(int levels)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyDensityLine(this.document, levels);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  /**
   * Rotation and flips go through EditableImage itself with an int selector: rotate(0) here,
   * rotate(1) in rotateRight, and flip(0), flip(1) and flip(2) in the three flip methods.
   */
  public final boolean rotateLeft()
  {
    if (!hasImage()) {
      return false;
    }
    this.document.rotate(0);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean rotateRight()
  {
    if (!hasImage()) {
      return false;
    }
    this.document.rotate(1);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean flipHorizontal()
  {
    if (!hasImage()) {
      return false;
    }
    this.document.flip(0);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean flipVertical()
  {
    if (!hasImage()) {
      return false;
    }
    this.document.flip(1);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean flipBoth()
  {
    if (!hasImage()) {
      return false;
    }
    this.document.flip(2);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  public final boolean applyScale(double factor, boolean smooth)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    EditableImage doc = this.document;
    doc.scale(factor, smooth);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewScale(double factor, boolean smooth)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    EditableImage doc = this.document;
    doc.scale(factor, smooth);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  /**
   * ImageEffects.applyText takes the text before the font name, the reverse of this method's first
   * two parameters.
   */
  public final boolean applyText(String fontName, String text, int style, int size, int red, int green, int blue, int alpha, int x1, int y1, int x2, int y2, int alignment, int spacing)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.applyText(this.document, text, fontName, style, size, red, green, blue, alpha, x1, y1, x2, y2, alignment, spacing);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    return true;
  }
  
  /**
   * Before the text is drawn the target box is marked, with x2 and y2 used as width and height: x1
   * 10 and x2 200 mark x from 10 to 210. The mark exists only in the preview, since the document
   * is reset from the history afterwards.
   */
  public final boolean previewText(String fontName, String text, int style, int size, int red, int green, int blue, int alpha, int x1, int y1, int x2, int y2, int alignment, int spacing)
  {
    if (!hasImage()) {
      return false;
    }
    ImageEffects.markRegion(this.document, x1, y1, x1 + x2, y1 + y2, 8);
    
    ImageEffects.applyText(this.document, text, fontName, style, size, red, green, blue, alpha, x1, y1, x2, y2, alignment, spacing);
    
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    return true;
  }
  
  public final boolean applyTile(boolean horizontal, boolean vertical, int columns, int rows)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyRepeatedFlip(this.document, horizontal, vertical, columns, rows);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewTile(boolean horizontal, boolean vertical, int columns, int rows)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyRepeatedFlip(this.document, horizontal, vertical, columns, rows);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyGlow(int level, double gamma, int blur, int alpha, boolean grey)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyGlow(this.document, level, gamma, blur, alpha, grey);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewGlow(int level, double gamma, int blur, int alpha, boolean grey)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyGlow(this.document, level, gamma, blur, alpha, grey);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyDropShadow(int dx, int dy, int radius, int opacity)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyDropShadow(this.document, dx, dy, radius, opacity);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewDropShadow(int dx, int dy, int radius, int opacity)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyDropShadow(this.document, dx, dy, radius, opacity);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyLineGlass(double angle, double width, double percent, boolean wrap)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLineGlass(this.document, angle, width, percent, wrap);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewLineGlass(double angle, double width, double percent, boolean wrap)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyLineGlass(this.document, angle, width, percent, wrap);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean applyDiffusion(double amountX, double amountY, double fade, boolean wrap, boolean single)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyDiffusion(this.document, amountX, amountY, fade, wrap, single);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean previewDiffusion(double amountX, double amountY, double fade, boolean wrap, boolean single)
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyDiffusion(this.document, amountX, amountY, fade, wrap, single);
    this.preview = this.document.getImage();
    this.document.setImage(this.history.getCurrent());
    clearScaleCache();
    repaint();
    EditLock.unlock();
    return true;
  }
  
  public final boolean oldFilm()
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyOldFilm(this.document);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  public final boolean colorFade()
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    ImageEffects.applyColorFade(this.document);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  /**
   * Combines two results of the original image. The copy is made before the document changes, so
   * its branch sees unmodified pixels: a pixel filter with operation 1 and coefficients 1.2 and
   * -1.0, a threshold of 50, then applyReduction(1, 1). The document gets a median with radius 3
   * and a channel filter with radius 17 and threshold 16; merge then combines the copy into it,
   * and the whole result is pushed as one edit.
   */
  public final boolean sketch()
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    EditableImage doc = this.document;
    EditableImage copy = new EditableImage(doc);
    FilterBuilder filter = new FilterBuilder();
    filter.setOperation(1);
    filter.addCoefficient(1.2D);
    filter.addCoefficient(-1.0D);
    copy.applyPixelFilter(filter);
    ImageEffects.applyThreshold(copy, 50);
    ImageEffects.applyReduction(copy, 1, 1);
    ImageEffects.applyMedian(doc, 3);
    // resetSettings clears the pixel-filter settings left from the copy branch before the same
    // FilterBuilder is set up for the channel filter.
    filter.resetSettings();
    filter.setRadius(17);
    filter.setThreshold(16);
    doc.applyChannelFilter(filter);
    doc.merge(copy);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  /**
   * Median smoothing, then the channel filter, then line glass at -45 degrees, all applied in place
   * to doc.
   */
  public final boolean pastel()
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    EditableImage doc = this.document;
    FilterBuilder filter = new FilterBuilder();
    ImageEffects.applyMedian(doc, 3);
    filter.resetSettings();
    filter.setRadius(34);
    filter.setThreshold(30);
    doc.applyChannelFilter(filter);
    ImageEffects.applyLineGlass(doc, -45.0D, 4.0D, 10.0D, false);
    
    // All three steps ran on the live document, so the combined result is pushed as a single
    // undoable edit.
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  /**
   * Same two-branch scheme as sketch, with a higher threshold and added line glass. After merging,
   * the result is offset by 3 pixels.
   */
  public final boolean art()
  {
    if (!hasImage()) {
      return false;
    }
    EditLock.lock();
    EditableImage doc = this.document;
    // As in sketch, the copy is taken before the document changes, so its branch works from the
    // original pixels.
    EditableImage copy = new EditableImage(doc);
    FilterBuilder filter = new FilterBuilder();
    filter.setOperation(1);
    filter.addCoefficient(1.2D);
    filter.addCoefficient(-1.0D);
    copy.applyPixelFilter(filter);
    ImageEffects.applyThreshold(copy, 90);
    ImageEffects.applyColorMatrix(copy, 1.0D, 1.0D, 1.0D, 1.0D);
    ImageEffects.applyMedian(doc, 3);
    filter.resetSettings();
    filter.setRadius(17);
    filter.setThreshold(16);
    doc.applyChannelFilter(filter);
    ImageEffects.applyLineGlass(doc, -45.0D, 5.0D, 0.0D, false);
    doc.merge(copy);
    doc.offset(3, 3, 1);
    this.history.push(this.document.getImage());
    clearScaleCache();
    repaint();
    this.editCount += 1;
    EditLock.unlock();
    return true;
  }
  
  /**
   * Returns -1 without an image, else the count the filter reports from an all-channel histogram
   * taken after analyze. Like a preview, the document is then reset to the history's current
   * image, so nothing the measurement leaves in it persists and no edit is counted.
   */
  public final int countLevels()
  {
    if (!hasImage()) {
      return -1;
    }
    EditableImage doc = this.document;
    FilterBuilder filter = new FilterBuilder();
    filter.init();
    doc.analyze(filter);
    filter.selectAllChannels();
    doc.computeHistogram(filter);
    int count = filter.countLevels();
    this.document.setImage(this.history.getCurrent());
    return count;
  }
  
  /**
   * AWT's default update clears the component to its background before painting; calling paint
   * directly skips that clear, which is not needed because paint covers the visible area from its
   * back buffer.
   */
  @Override
  public final void update(Graphics graphics)
  {
    paint(graphics);
  }
}
