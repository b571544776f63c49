/*
 * Builds a text-drawing form seeded with the caller's font, spacing and colour settings, checks
 * the entries on each run, and has the view preview or apply the text. Only an applied run copies
 * the settings it used into the seven fields that the getters return. Preview runs leave those
 * fields untouched, so the getters report what was last drawn for real.
 */
package app.image.viewer.dialog;

import app.image.MainFrame;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;

/**
 * テキスト: draws the text in the box x, y, w, h with the chosen font and colour. The getters give
 * the settings last applied, or those it was given when nothing was.
 */
public final class TextDialog extends EffectDialog {
   /**
    * The seven settings are seeded from the constructor and replaced only after applyText returns.
    */
   private String fontName;
   private int fontStyle;
   private int fontSize;
   private int antialias;
   private int letterSpacing;
   private int lineHeight;
   private int textColor;
   private final TextField text;
   private final Choice font;
   private final Choice style;
   private final TextField size;
   private final Checkbox smooth;
   private final TextField spacing;
   private final TextField leading;
   private final TextField color;
   private final TextField x;
   private final TextField y;
   private final TextField w;
   private final TextField h;
   private final Choice alignment;
   private final Choice orientation;

   public TextDialog(MainFrame frame, String title, String fontName, int fontStyle, int fontSize, int antialias, int letterSpacing, int lineHeight, int textColor) {
      super(frame, title);
      this.fontName = fontName;
      this.fontStyle = fontStyle;
      this.fontSize = fontSize;
      this.antialias = antialias;
      this.letterSpacing = letterSpacing;
      this.lineHeight = lineHeight;
      this.textColor = textColor;
      // The controls are created here rather than in field initializers because they read the seed
      // parameters; they appear in this order.
      this.text = addField("テキスト(\\nで改行)", "");
      this.font = addChoice("フォント", GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(), 0);
      // The logical font Dialog stands in for a name this system lacks, such as the first start's "".
      this.font.select("Dialog");
      this.font.select(fontName);
      // fontStyle is used directly as the index into the four style entries.
      this.style = addChoice("スタイル", new String[]{"標準", "太字", "斜体", "太字斜体"}, fontStyle);
      this.size = addField("サイズ", fontSize);
      this.smooth = addCheckbox("アンチエイリアス", antialias != 0);
      this.spacing = addField("文字間隔", letterSpacing);
      this.leading = addField("行間", lineHeight);
      // The colour is shown as eight hex digits, alpha first, so 0xFF000000 shows as FF000000.
      this.color = addField("色(AARRGGBB)", String.format("%08X", textColor));
      this.x = addField("x", 0);
      this.y = addField("y", 0);
      // The box starts out as the whole image.
      this.w = addField("幅", this.view.getImageWidth());
      this.h = addField("高さ", this.view.getImageHeight());
      this.alignment = addChoice("揃え", new String[]{"左", "中央", "右"}, 0);
      this.orientation = addChoice("方向", new String[]{"横書き", "縦書き"}, 0);
      open();
   }

   @Override
   protected void run(boolean preview) {
      // A typed backslash-n becomes a real line break, and an empty result throws.
      String value = this.text.getText().replace("\\n", "\n");
      if(value.isEmpty()) {
         throw new IllegalArgumentException("テキストを入力してください。");
      }
      // Six or eight hex digits are accepted. Parsing uses long because eight digits can exceed
      // int, and the cast keeps the low 32 bits, so 80FF0000 becomes a negative int with alpha
      // 0x80 and FF0000 becomes 0xFFFF0000.
      String hex = this.color.getText().trim();
      if(!hex.matches("[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8}")) {
         throw new IllegalArgumentException("色にはAARRGGBBかRRGGBBの16進数を入力してください。");
      }
      // RRGGBB is opaque.
      int argb = (int)Long.parseLong(hex, 16) | (hex.length() == 6 ? 0xFF000000 : 0);
      int points = intValue(this.size, 1, 1000);
      int tracking = intValue(this.spacing, -100, 100);
      int between = intValue(this.leading, -100, 100);
      // The box's origin must lie inside the image and its size is at most the image's, but origin
      // plus size may still pass the edge.
      int left = intValue(this.x, 0, this.view.getImageWidth() - 1);
      int top = intValue(this.y, 0, this.view.getImageHeight() - 1);
      int width = intValue(this.w, 1, this.view.getImageWidth());
      int height = intValue(this.h, 1, this.view.getImageHeight());
      int smoothing = this.smooth.getState() ? 1 : 0;
      String name = this.font.getSelectedItem();
      int styleIndex = this.style.getSelectedIndex();
      if(preview) {
         this.view.previewText(name, value, styleIndex, points, smoothing, tracking, between, argb, left, top, width, height, this.alignment.getSelectedIndex(), this.orientation.getSelectedIndex());
         // Returns early so that a preview never changes the stored settings.
         return;
      }
      this.view.applyText(name, value, styleIndex, points, smoothing, tracking, between, argb, left, top, width, height, this.alignment.getSelectedIndex(), this.orientation.getSelectedIndex());
      // These are stored after applyText, so if it throws, the previous settings stay.
      this.fontName = name;
      this.fontStyle = styleIndex;
      this.fontSize = points;
      this.antialias = smoothing;
      this.letterSpacing = tracking;
      this.lineHeight = between;
      this.textColor = argb;
   }

   public String getFontName() {
      return this.fontName;
   }

   public int getFontStyle() {
      return this.fontStyle;
   }

   public int getFontSize() {
      return this.fontSize;
   }

   public int getAntialias() {
      return this.antialias;
   }

   public int getLetterSpacing() {
      return this.letterSpacing;
   }

   public int getLineHeight() {
      return this.lineHeight;
   }

   public int getTextColor() {
      return this.textColor;
   }
}
