/*
 * Builds the viewer's main AWT window and routes menu actions, checkbox toggles, file drops and
 * window resizes to the ImageCanvas it holds. The constructor loads saved settings into the shared
 * ImageEffects object and creates the canvas inside a scroll pane. It then builds the menus, which
 * read both the canvas and the theme table, so that order is required. Menu actions arrive through
 * actionPerformed and are dispatched by label in handleCommand, which either calls the canvas
 * directly or opens a dialog that is given this frame; checkbox items go through itemStateChanged.
 * The zoom percentage lives in document.zoomSize and reaches the canvas only through applyZoom,
 * while quit copies window and canvas state back into document before saving it.
 */
package app.image;

import app.viewer.EditableImage;
import app.viewer.ImageEffects;
import app.image.print.PageSetup;
import app.image.util.ConfirmDialog;
import app.image.util.FitLayout;
import app.image.util.MessageDialog;
import app.image.util.ResourceLoader;
import app.image.viewer.dialog.AntiAliasingDialog;
import app.image.viewer.dialog.AreaAverageDialog;
import app.image.viewer.dialog.BackgroundDialog;
import app.image.viewer.dialog.BackgroundPaintDialog;
import app.image.viewer.dialog.BilateralDialog;
import app.image.viewer.dialog.BinaryDialog;
import app.image.viewer.dialog.BokehDialog;
import app.image.viewer.dialog.ContrastDialog;
import app.image.viewer.dialog.CroppingDialog;
import app.image.viewer.dialog.DensityLineDialog;
import app.image.viewer.dialog.DiffusionDialog;
import app.image.viewer.dialog.DropShadowDialog;
import app.image.viewer.dialog.EditLock;
import app.image.viewer.dialog.ExpansionDialog;
import app.image.viewer.dialog.ExposureDialog;
import app.image.viewer.dialog.GammaDialog;
import app.image.viewer.dialog.GaussianBlurDialog;
import app.image.viewer.dialog.GlowDialog;
import app.image.viewer.dialog.GrayDialog;
import app.image.viewer.dialog.HsbAddDialog;
import app.image.viewer.dialog.InsertBlankDialog;
import app.image.viewer.dialog.InvertDialog;
import app.image.viewer.dialog.KuwaharaDialog;
import app.image.viewer.dialog.LevelDialog;
import app.image.viewer.dialog.LineGlassDialog;
import app.image.viewer.dialog.LocalAverageDialog;
import app.image.viewer.dialog.LocalColorAverageDialog;
import app.image.viewer.dialog.MagnificationDialog;
import app.image.viewer.dialog.MedianCutDialog;
import app.image.viewer.dialog.MedianFilterDialog;
import app.image.viewer.dialog.ModeFilterDialog;
import app.image.viewer.dialog.OutlineBlurDialog;
import app.image.viewer.dialog.OutlineDialog;
import app.image.viewer.dialog.OutlinePursuitDialog;
import app.image.viewer.dialog.PosterizeDialog;
import app.image.viewer.dialog.PropertyDialog;
import app.image.viewer.dialog.ProportionDialog;
import app.image.viewer.dialog.ReductionDialog;
import app.image.viewer.dialog.ReplaceColorDialog;
import app.image.viewer.dialog.ResizeDialog;
import app.image.viewer.dialog.RotateDialog;
import app.image.viewer.dialog.SbContrastDialog;
import app.image.viewer.dialog.ScrollDialog;
import app.image.viewer.dialog.SharpenDialog;
import app.image.viewer.dialog.TextDialog;
import app.image.viewer.dialog.ThinningDialog;
import app.image.viewer.dialog.ToneCurveDialog;
import app.image.viewer.dialog.TransparencyDialog;
import app.image.viewer.dialog.TrimmingDialog;
import app.image.viewer.dialog.UnsharpMaskDialog;
import app.image.viewer.dialog.VersionDialog;
import app.image.viewer.dialog.WarpsharpDialog;
import app.image.viewer.dialog.WhiteBalanceDialog;

import java.awt.CheckboxMenuItem;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.ScrollPane;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.TooManyListenersException;

/**
 * Main window of the viewer.
 */
public final class MainFrame extends Frame implements DropTargetListener,
		ActionListener, ComponentListener, ItemListener {

	//
	// 設定値
	//
	ImageEffects document = new ImageEffects();

	//
	// Image area
	//
	ImageCanvas view;
	/**
	 * Holds the panel that wraps the canvas; its viewport size is what fitToViewport hands to the
	 * canvas, and the constructor sizes it from the saved width and height.
	 */
	ScrollPane scrollPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

	//
	// Menu items
	//
	private MenuItem openItem = new MenuItem("開く...",
			new MenuShortcut(KeyEvent.VK_O));
	/**
	 * Items that are later enabled, disabled or checked are kept as fields; the other commands are
	 * added by label alone and are recognised only by that label text in handleCommand.
	 */
	private MenuItem saveAsItem = new MenuItem("名前を付けて保存...",
			new MenuShortcut(KeyEvent.VK_S));
	private MenuItem printItem = new MenuItem("印刷",
			new MenuShortcut(KeyEvent.VK_P));
	private MenuItem revertItem = new MenuItem("元に戻す",
			new MenuShortcut(KeyEvent.VK_Z));
	private MenuItem redoItem = new MenuItem("やり直し",
			new MenuShortcut(KeyEvent.VK_Y));
	private MenuItem nextPageItem = new MenuItem("次のイメージ",
			new MenuShortcut(KeyEvent.VK_N));
	private MenuItem previousPageItem = new MenuItem("前のイメージ",
			new MenuShortcut(KeyEvent.VK_E));
	/**
	 * The label ends in an escaped fullwidth character, and handleCommand compares against the
	 * same escaped text, so the two must change together.
	 */
	private MenuItem propertiesItem = new MenuItem("プロパティ\uff0d",
			new MenuShortcut(KeyEvent.VK_ENTER));
	private MenuItem pasteItem = new MenuItem("クリップボードから開く",
			new MenuShortcut(KeyEvent.VK_V));
	private MenuItem copyItem = new MenuItem("クリップボードへ転送",
			new MenuShortcut(KeyEvent.VK_C));

	/**
	 * Checkbox items report through itemStateChanged, which also identifies them by label; their
	 * initial states are copied from the canvas and document at the end of buildMenus.
	 */
	CheckboxMenuItem fitWindowItem = new CheckboxMenuItem("ウィンドウに合わせる");
	private CheckboxMenuItem smoothingItem = new CheckboxMenuItem("スムージング");
	private CheckboxMenuItem alwaysOnTopItem = new CheckboxMenuItem(
			"常に最上面に表示");
	private CheckboxMenuItem menuBarItem = new CheckboxMenuItem("メニューバー");
	private CheckboxMenuItem keepZoomItem = new CheckboxMenuItem("拡大率を維持する");
	private CheckboxMenuItem borderItem = new CheckboxMenuItem("境界線");
	private CheckboxMenuItem confirmChangesItem = new CheckboxMenuItem(
			"切替時の変更確認");

	/**
	 * One checkbox per theme, index-aligned with themes; applyTheme keeps only the one at
	 * document.canvasBackground ticked.
	 */
	private CheckboxMenuItem[] backgroundItems;

	private DropTarget dropTarget;
	private Menu fileMenu;
	private Menu editMenu;
	private Menu colorMenu;
	private Menu filterMenu;
	private Menu viewMenu;
	private Menu helpMenu;
	private MenuBar mainMenuBar;
	/**
	 * Exists only in popup mode: setPopupMode creates it, and it is removed again when the menu
	 * bar checkbox is switched on.
	 */
	PopupMenu contextMenu;

	boolean zoomed = false;

	int offsetX = 0;

	int offsetY = 0;

	/**
	 * Shared by the page setup and print commands, so settings chosen in the page dialog carry
	 * over to later prints.
	 */
	private PageSetup pageSetup = new PageSetup();

	//
	// テーマコレクション
	//
	private Theme[] themes = null;

	boolean ignoreResize = false;

	/**
	 * zoomSizeをImageCanvasに反映する
	 */
	public final void applyZoom() {
		// Converts the stored percentage to a factor, e.g. zoomSize 250 gives 2.5; invalidate
		// followed by validate re-lays out the frame so the scroll pane picks up the canvas's new
		// size before the repaint.
		view.setZoom(document.zoomSize / 100.0D);
		view.invalidate();
		validate();
		view.repaint();
	}

	private void fitToViewport() {
		// Hands the current viewport size to the canvas before reapplying zoom; it is called on
		// window resize, when fit-to-window is toggled and after an image is opened.
		view.setViewWidth(scrollPane.getViewportSize().width);
		view.setViewHeight(scrollPane.getViewportSize().height);
		applyZoom();
	}

	/**
	 * Undo,Redoのアイテムを有効/無効にする
	 */
	public final void updateMenuState() {
		// Reads undo and redo availability from the canvas; handleCommand calls this after direct
		// edits so the two items track the canvas history.
		revertItem.setEnabled(view.canUndo());
		redoItem.setEnabled(view.canRedo());
	}

	private void applyFitWindow() {
		if (fitWindowItem.getState()) {
			// Mode 1 is set exactly when the fit checkbox is ticked and 0 otherwise; buildMenus
			// reads the mode back with the same mapping.
			view.setDisplayMode(1);
		} else {
			view.setDisplayMode(0);
		}
	}

	private void applyBorder() {
		view.setBorderVisible(borderItem.getState());
	}

	/**
	 * Set the enabled state of menu items.
	 */
	private void setMenuEnabled(boolean state) {
		// Only items that need an image are toggled; open, paste, page setup, exit and the view
		// and help menus stay usable with no image. buildMenus calls this with false, and it is
		// called with true once an image loads.
		saveAsItem.setEnabled(state);
		copyItem.setEnabled(state);
		printItem.setEnabled(state);
		editMenu.setEnabled(state);
		colorMenu.setEnabled(state);
		filterMenu.setEnabled(state);
		nextPageItem.setEnabled(state);
		previousPageItem.setEnabled(state);
		propertiesItem.setEnabled(state);
	}

	private void applySmoothing() {
		if (smoothingItem.getState()) {
			// Both branches clear the canvas's scale cache after changing the quality and then
			// repaint, so the change shows without waiting for another zoom.
			view.setScaleQuality(1);
			view.clearScaleCache();
			view.repaint();
		} else {
			view.setScaleQuality(0);
			view.clearScaleCache();
			view.repaint();
		}
	}

	private void applyTheme() {
		// document.canvasBackground must be a valid index into themes, otherwise the array access
		// below throws. The loop ticks only that theme's item, giving the plain checkboxes
		// radio-button behaviour.
		for (int i = 0; i < themes.length; ++i) {
			backgroundItems[i].setState(document.canvasBackground == i);
		}
		setBackground(themes[document.canvasBackground].getColor());
		view.setBackground(themes[document.canvasBackground].getColor());
		scrollPane.setBackground(themes[document.canvasBackground].getColor());
	}

	/**
	 * Set the enabled state of the paste menu item based on whether the system
	 * clipboard contains an image.
	 */
	final void updatePasteState() {
		// buildMenus calls this at startup; after a successful copy, handleCommand enables the
		// item directly instead.
		pasteItem.setEnabled(EditableImage.canPaste());
	}

	private void buildMenus() {
		// Builds each menu once; the same Menu objects are later placed either in a menu bar or in
		// a popup. themes and view must already exist, because the background items and the
		// initial checkbox states read them.
		fileMenu = new Menu("ファイル");
		editMenu = new Menu("編集");
		colorMenu = new Menu("色");
		filterMenu = new Menu("フィルタ");
		viewMenu = new Menu("表示");
		helpMenu = new Menu("ヘルプ");

		//
		// ファイルメニュー
		//
		fileMenu.add(openItem);
		fileMenu.add(saveAsItem);
		fileMenu.addSeparator();
		fileMenu.add(pasteItem);
		fileMenu.add(copyItem);
		fileMenu.addSeparator();
		fileMenu.add(propertiesItem);
		fileMenu.addSeparator();
		fileMenu.add("ページ設定");
		fileMenu.add(printItem);
		fileMenu.addSeparator();
		fileMenu.add(nextPageItem);
		fileMenu.add(previousPageItem);
		fileMenu.addSeparator();
		fileMenu.add("終了");

		// The frame listens at menu level; an item created from a string has its label as its
		// action command, which is what handleCommand compares.
		fileMenu.addActionListener(this);

		Menu rotateMenu = new Menu("回転");
		rotateMenu.add("右へ90度回転");
		rotateMenu.add("左へ90度回転");
		rotateMenu.add("上下回転");
		rotateMenu.addSeparator();
		rotateMenu.add("角度指定...");
		rotateMenu.addActionListener(this);

		Menu flipMenu = new Menu("反転");
		flipMenu.add("左右反転");
		flipMenu.add("上下反転");
		flipMenu.addActionListener(this);

		//
		// 編集メニュー
		//
		editMenu.add(revertItem);
		editMenu.add(redoItem);
		editMenu.addSeparator();
		editMenu.add("リサイズ...");
		editMenu.add("クリッピング...");
		editMenu.add("トリミング...");
		editMenu.add("余白挿入...");
		editMenu.add("スクロール...");
		editMenu.addSeparator();
		editMenu.add(rotateMenu);
		editMenu.add(flipMenu);
		editMenu.addSeparator();
		editMenu.add("テキスト...");
		editMenu.addActionListener(this);

		//
		// 色メニュー
		//
		Menu tableMenu = new Menu("テーブル");
		tableMenu.add("コントラスト...");
		tableMenu.add("ガンマ補正...");
		tableMenu.add("露光量...");
		tableMenu.add("ホワイトバランス...");
		tableMenu.addSeparator();
		tableMenu.add("レベル補正...");
		tableMenu.add("トーンカーブ...");
		tableMenu.addSeparator();
		tableMenu.add("色の反転...");
		tableMenu.addActionListener(this);

		Menu hsbMenu = new Menu("HSB");
		hsbMenu.add("色相彩度明度...");
		hsbMenu.add("SBコントラスト...");
		hsbMenu.addSeparator();
		hsbMenu.add("色の置き換え...");
		hsbMenu.addActionListener(this);

		Menu rgbMenu = new Menu("RGB");
		rgbMenu.add("倍率...");
		rgbMenu.add("比率...");
		rgbMenu.addSeparator();
		rgbMenu.add("グレースケール");
		rgbMenu.addActionListener(this);

		Menu autoMenu = new Menu("自動調整");
		autoMenu.add("ダイナミックレンジ");
		autoMenu.add("ヒストグラムの平坦化");
		autoMenu.add("ヒストグラムの最大化");
		autoMenu.addSeparator();
		autoMenu.add("彩度の平坦化");
		autoMenu.add("輝度の平坦化");
		autoMenu.add("輝度の最大化");
		autoMenu.addSeparator();
		autoMenu.add("オートホワイトバランス");
		autoMenu.addActionListener(this);

		Menu reduceMenu = new Menu("減色");
		reduceMenu.add("二値化...");
		reduceMenu.add("階調化...");
		reduceMenu.add("ポスタリゼーション...");
		reduceMenu.add("メディアンカット...");
		reduceMenu.addActionListener(this);

		Menu alphaMenu = new Menu("アルファチャンネル");
		alphaMenu.add("背景の塗り潰し...");
		alphaMenu.add("指定色の透明化...");
		alphaMenu.addSeparator();
		alphaMenu.add("ファイルから読み込む...");
		alphaMenu.add("ファイルへ保存する...");
		alphaMenu.addActionListener(this);

		colorMenu.add(tableMenu);
		colorMenu.add(hsbMenu);
		colorMenu.add(rgbMenu);
		colorMenu.addSeparator();
		colorMenu.add(autoMenu);
		colorMenu.addSeparator();
		colorMenu.add(reduceMenu);
		colorMenu.addSeparator();
		colorMenu.add(alphaMenu);
		colorMenu.addActionListener(this);

		//
		// フィルタメニュー
		//
		Menu pixelMenu = new Menu("ピクセル移動");
		pixelMenu.add("拡散...");
		pixelMenu.add("ラインガラス...");
		pixelMenu.addActionListener(this);

		Menu macroMenu = new Menu("マクロ");
		macroMenu.add("大正写真");
		macroMenu.add("色やけ");
		macroMenu.add("イラスト");
		macroMenu.add("パステル");
		macroMenu.add("アート");
		macroMenu.addActionListener(this);

		Menu effectMenu = new Menu("表現/ツール");
		effectMenu.add("ガウシアンブラー...");
		effectMenu.add("ボケ...");
		effectMenu.addSeparator();
		effectMenu.add("グロー...");
		effectMenu.add("ドロップシャドウ...");
		effectMenu.addSeparator();
		effectMenu.add("輪郭抽出...");
		effectMenu.addActionListener(this);

		Menu edgeMenu = new Menu("エッジ強調");
		edgeMenu.add("シャープ...");
		edgeMenu.add("アンシャープ...");
		edgeMenu.addSeparator();
		edgeMenu.add("クワハラ...");
		edgeMenu.add("エッジ保持...");
		edgeMenu.addSeparator();
		edgeMenu.add("ワープシャープ...");
		edgeMenu.addActionListener(this);

		Menu noiseMenu = new Menu("ノイズ低減");
		noiseMenu.add("局所平均値...");
		noiseMenu.add("大域平均値...");
		noiseMenu.addSeparator();
		noiseMenu.add("最頻値...");
		noiseMenu.add("中央値...");
		noiseMenu.add("バイラテラル...");
		noiseMenu.addSeparator();
		noiseMenu.add("輪郭以外をぼかす...");
		noiseMenu.addActionListener(this);

		Menu binaryMenu = new Menu("二値画用");
		binaryMenu.add("細線化...");
		binaryMenu.add("輪郭追跡...");
		binaryMenu.addActionListener(this);

		Menu lightMenu = new Menu("イラスト用");
		lightMenu.add("縮小...");
		lightMenu.add("膨張...");
		lightMenu.add("等濃度線...");
		lightMenu.add("アンチジャギ...");
		lightMenu.addActionListener(this);

		filterMenu.add(effectMenu);
		filterMenu.addSeparator();
		filterMenu.add(edgeMenu);
		filterMenu.add(noiseMenu);
		filterMenu.addSeparator();
		filterMenu.add(pixelMenu);
		filterMenu.add(macroMenu);
		filterMenu.addSeparator();
		filterMenu.add(binaryMenu);
		filterMenu.add(lightMenu);
		filterMenu.addActionListener(this);

		//
		// 表示メニュー
		//
		Menu windowMenu = new Menu("ウィンドウ");
		windowMenu.add(alwaysOnTopItem);
		windowMenu.add(menuBarItem);
		windowMenu.addActionListener(this);

		Menu backgroundMenu = new Menu("背景");
		// Built from themes, so the item count and order follow the theme table; each item reports
		// to itemStateChanged, which maps the label back to a theme index.
		backgroundItems = new CheckboxMenuItem[themes.length];
		for (int i = 0; i < themes.length; ++i) {
			backgroundItems[i] = new CheckboxMenuItem(themes[i].getName());
			backgroundMenu.add(backgroundItems[i]);
			backgroundItems[i].addItemListener(this);
		}
		backgroundMenu.addSeparator();
		backgroundMenu.add("背景設定...");
		backgroundMenu.addActionListener(this);

		Menu canvasMenu = new Menu("キャンバス");
		canvasMenu.add(fitWindowItem);
		canvasMenu.add(smoothingItem);
		canvasMenu.add(borderItem);
		canvasMenu.add(keepZoomItem);
		canvasMenu.add(confirmChangesItem);
		canvasMenu.addActionListener(this);

		viewMenu.add("拡大");
		viewMenu.add("縮小");
		viewMenu.add("原寸大");
		viewMenu.addSeparator();
		viewMenu.add(windowMenu);
		viewMenu.add(canvasMenu);
		viewMenu.add(backgroundMenu);
		viewMenu.addActionListener(this);

		// Checkbox items send item events rather than action events, so they get item listeners
		// here in addition to the menu-level action listeners.
		fitWindowItem.addItemListener(this);
		smoothingItem.addItemListener(this);
		borderItem.addItemListener(this);
		keepZoomItem.addItemListener(this);
		menuBarItem.addItemListener(this);
		alwaysOnTopItem.addItemListener(this);
		confirmChangesItem.addItemListener(this);

		helpMenu.add("バージョン情報");
		helpMenu.addActionListener(this);

		// No image is loaded yet, so image-dependent items start disabled. The checkbox states are
		// then seeded from the canvas and from document flags, where 1 means on.
		setMenuEnabled(false);
		fitWindowItem.setState(view.getDisplayMode() == 1);
		smoothingItem.setState(view.getScaleQuality() == 1);
		keepZoomItem.setState(document.zoomSave == 1);
		borderItem.setState(view.isBorderVisible());
		menuBarItem.setState(document.menubar == 1);
		alwaysOnTopItem.setState(document.alwaysOnTop == 1);
		confirmChangesItem.setState(document.askClear == 1);

		// These calls push the seeded states back onto the canvas and window; applyTheme has to
		// run again here because backgroundItems only now exists.
		applyTheme();
		applyFitWindow();
		applySmoothing();
		applyBorder();
		updateMenuState();
		updatePasteState();

		// document.menubar chooses how the menus are shown: 1 builds a menu bar, any other value a
		// popup attached to the frame.
		if (document.menubar == 1) {
			setMenuBarMode();
		} else {
			setPopupMode();
		}

		if (document.alwaysOnTop == 1) {
			setAlwaysOnTop(true);
		}
	}

	private void setMenuBarMode() {
		// Creates a fresh MenuBar each time it is entered; helpMenu is installed as the help menu
		// rather than as a normal entry.
		mainMenuBar = new MenuBar();
		mainMenuBar.add(fileMenu);
		mainMenuBar.add(viewMenu);
		mainMenuBar.add(editMenu);
		mainMenuBar.add(colorMenu);
		mainMenuBar.add(filterMenu);
		mainMenuBar.setHelpMenu(helpMenu);
		setMenuBar(mainMenuBar);
	}

	private void setPopupMode() {
		// Adds the same menus to a fresh popup, with help as an ordinary entry, and attaches the
		// popup to the frame.
		contextMenu = new PopupMenu("Context Menu");
		contextMenu.add(fileMenu);
		contextMenu.add(viewMenu);
		contextMenu.add(editMenu);
		contextMenu.add(colorMenu);
		contextMenu.add(filterMenu);
		contextMenu.add(helpMenu);
		add(contextMenu);
	}

	/**
	 * Creates the main application window.
	 */
	public MainFrame() {
		super("オレンジビューア");

		// Five fixed themes. document.canvasBackground stores an index into this array, and index
		// 0 is the theme the background dialog customises.
		themes = new Theme[5];
		themes[0] = new Theme("オリジナル", 0xFFFFFF, 0xFFE3C8, 0, 5, 1);
		themes[1] = new Theme("チェック(明)", 0xFFFFFF, 0xDCDCDC, 0, 10, 1);
		themes[2] = new Theme("チェック(暗)", 0, 0x282828, 0xFFFFFF, 10, 1);
		themes[3] = new Theme("白", 0xFFFFFF, 0);
		themes[4] = new Theme("黒", 0, 0xFFFFFF);

		// Settings must load before theme 0 is customised and before the canvas is built, since
		// both read document fields.
		document.loadSettings();

		themes[0].setBackgroundName(document.backgroundName);
		themes[0].setBaseColor(document.baseColor);
		themes[0].setSecondColor(document.secondColor);
		themes[0].setBorderColor(document.borderColor);
		themes[0].setLatticeSize(document.latticeSize);
		themes[0].setBackgroundType(document.backgroundType);

		FlowLayout layout = new FlowLayout();
		setLayout(layout);
		setLocation(document.screenX, document.screenY);

		// The frame becomes a drop target with itself as the listener, and only drop does any
		// work. A TooManyListenersException is caught and ignored.
		dropTarget = new DropTarget();
		setDropTarget(dropTarget);
		try {
			dropTarget.addDropTargetListener(this);
		} catch (TooManyListenersException e) {
		}

		// The canvas receives the frame and the scroll pane and starts at the saved window size;
		// EditLock receives the frame once the canvas exists.
		view = new ImageCanvas(this, this.document.width, this.document.height,
				scrollPane);
		EditLock.setFrame(this);

		// Replaces the earlier FlowLayout; both the frame and the panel inside the scroll pane use
		// FitLayout.
		setLayout(new FitLayout());
		Panel scrollPanel = new Panel(new FitLayout());
		scrollPanel.add(view);
		scrollPane.setSize(this.document.width, this.document.height);
		scrollPane.add(scrollPanel);
		// Wheel scrolling of the pane is turned off; the frame registers a WheelZoomListener
		// further down.
		scrollPane.setWheelScrollingEnabled(false);

		add(scrollPane);
		view.addMouseListener(new CanvasMouseListener(this));

		// The canvas display mode, scale quality, render theme and border are restored from
		// settings before buildMenus reads them back into the checkbox items.
		this.view.setDisplayMode(this.document.canvasResize);
		this.view.setScaleQuality(this.document.resizeSmoothing);
		this.view.setRenderSettings(themes[document.canvasBackground]);
		this.view.setBorderVisible(this.document.borderline == 1);

		buildMenus();

		addWindowListener(new WindowCloseListener(this));

		// One key listener instance is added to both the frame and the canvas, so shortcuts are
		// handled whichever of the two has focus.
		KeyShortcutListener keyListener = new KeyShortcutListener(this);
		addKeyListener(keyListener);
		view.addKeyListener(keyListener);

		addMouseWheelListener(new WheelZoomListener(this));

		addFocusListener(new FocusRefreshListener(this));

		addComponentListener(this);

		// The theme is applied again once all listeners are in place, and pack then sizes the
		// frame around the scroll pane's saved size.
		applyTheme();
		pack();

		// 画像イメージの登録
		ResourceLoader loader = null;
		// The icon is loaded last. A null image returns early, which skips only setIconImage
		// because nothing follows it, and any exception is printed to standard error instead of
		// aborting construction.
		try {
			loader = new ResourceLoader();
			Image imageIcon = loader.load("icon.png");
			if (imageIcon == null) {
				return;
			}
			setIconImage(imageIcon);
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
		}
	}

	/**
	 * いずれかのCheckbox状態が変化した時イベントを受ける
	 */
	@Override
	public final void itemStateChanged(ItemEvent e) {
		// Only CheckboxMenuItems register this listener, so the cast holds; the label decides
		// which setting changed.
		CheckboxMenuItem checkBox = (CheckboxMenuItem) e.getSource();
		String menuName = checkBox.getLabel();
		if (menuName == "ウィンドウに合わせる") {
			applyFitWindow();
			// The display mode changes first, then the viewport size is re-read and the zoom
			// reapplied.
			fitToViewport();
		}
		if (menuName == "スムージング") {
			applySmoothing();
			applyZoom();
		}
		if (menuName == "境界線") {
			applyBorder();
			applyZoom();
		}
		if (menuName == "メニューバー") {
			// The menus move between the two containers: the current one is removed before the
			// other is built, and document.menubar records the mode for the next start.
			if (menuBarItem.getState()) {
				remove(contextMenu);
				document.menubar = 1;
				setMenuBarMode();
			} else {
				remove(mainMenuBar);
				document.menubar = 0;
				setPopupMode();
			}
		}
		if (menuName == "常に最上面に表示") {
			if (alwaysOnTopItem.getState()) {
				setAlwaysOnTop(true);
				document.alwaysOnTop = 1;
			} else {
				setAlwaysOnTop(false);
				document.alwaysOnTop = 0;
			}
		}
		if (menuName == "切替時の変更確認") {
			document.askClear = confirmChangesItem.getState() ? 1 : 0;
		}

		// A theme item sets the stored index, gives the theme to the canvas and reticks the
		// background items through applyTheme. Clicking an already ticked item unticks it, but it
		// ends up ticked again because applyTheme resets every state.
		for (int i = 0; i < themes.length; i++) {
			String name = themes[i].getName();
			if (menuName.equals(name)) {
				document.canvasBackground = i;
				view.setRenderSettings(themes[document.canvasBackground]);
				applyTheme();
				applyZoom();
			}
		}
	}

	//
	// アプリケーションの終了
	//
	public final void quit() {
		// Stops without saving anything when the user declines to discard edits.
		if (!confirmDiscard()) {
			return;
		}
		//
		// 最大化していない時のみ サイズと位置を保存
		//
		if ((this.getExtendedState() & Frame.MAXIMIZED_BOTH) != Frame.MAXIMIZED_BOTH) {
			Insets insets = this.getInsets();
			document.width = this.scrollPane.getWidth() - insets.left;
			document.height = this.scrollPane.getHeight() - insets.bottom;
			Point point = this.getLocation();
			document.screenX = point.x;
			document.screenY = point.y;
		}
		// Canvas state is copied back into document so that saveSettings stores what the user last
		// chose; saving happens before dispose and exit.
		document.borderline = this.view.isBorderVisible() ? 1 : 0;
		document.canvasResize = this.view.getDisplayMode();
		document.resizeSmoothing = this.view.getScaleQuality();
		document.zoomSave = this.keepZoomItem.getState() ? 1 : 0;

		document.saveSettings();
		dispose();

		// The canvas is reset after the window is disposed, and System.exit then ends the process.
		this.view.reset();
		System.exit(0);
	}

	/**
	 * 画像が最大サイズを超える場合の拡大率を計算する。
	 */
	public final void updateScale() {
		// Runs only when the canvas reports the image exceeds its maximum dimension. The fit zoom
		// becomes a percentage, is truncated to whole hundreds and is raised by 100: a fit of 0.37
		// gives 37, then 0 + 100 = 100; a fit of 2.5 gives 250, then 200 + 100 = 300.
		if (view.exceedsMaxDimension()) {
			document.zoomSize = (int) (view.computeFitZoom() * 100.0D);
			document.zoomSize = (document.zoomSize / 100) * 100 + 100;
		}
	}

	//
	// 編集内容を破棄してよい場合true
	//
	private boolean confirmDiscard() {
		// With the confirmation setting off, or with no edits counted by the canvas, discarding is
		// allowed without asking; otherwise the dialog's accepted field decides.
		if (document.askClear != 1) {
			return true;
		}
		if (view.getEditCount() > 0) {
			ConfirmDialog confirm = new ConfirmDialog(this, "オレンジビューア",
					"画像が編集されていますがよろしいですか。");
			if (!confirm.accepted) {
				return false;
			}
		}
		return true;
	}

	/**
	 * メニューイベント処理
	 */
	public final void handleCommand(String cmd) {
		// Always-on-top is lifted while the command runs and restored from document.alwaysOnTop at
		// the end, whatever the command was.
		setAlwaysOnTop(false);
		//
		// イメージファイルの読み込み
		//
		if (cmd == "開く..." || cmd == "次のイメージ" || cmd == "前のイメージ"
				|| cmd == "クリップボードから開く") {
			if (confirmDiscard()) {
				int result;
				if (cmd == "開く...") {
					result = this.view.openImageDialog();
				} else if (cmd == "次のイメージ") {
					result = this.view.openNextImage();
				} else if (cmd == "クリップボードから開く") {
					result = this.view.pasteClipboardImage();
				} else {
					result = this.view.openPreviousImage();
				}

				if (result == 0) {
					this.setMenuEnabled(true);

					// Without keep-zoom, each new image starts at 100 percent. With it, the
					// previous zoom stays unless the image is too large, in which case updateScale
					// picks a new one.
					if (!keepZoomItem.getState()) {
						document.zoomSize = 100;
					} else {
						updateScale();
					}
					updateMenuState();
					fitToViewport();

				} else if (result == 2) {
					new MessageDialog(this, "オレンジビューア",
							"読み込みができませんでした。");
				}
			}
		}
		// Save, copy and the alpha-channel file commands also treat 2 as failure. A successful
		// copy enables paste directly instead of querying the clipboard.
		if (cmd == "名前を付けて保存...") {
			int result = this.view.saveImageFile();
			if (result == 2) {
				new MessageDialog(this, "オレンジビューア",
						"保存できませんでした。");
			}
		}
		if (cmd == "クリップボードへ転送") {
			int result = this.view.copyToClipboard();
			if (result == 2) {
				new MessageDialog(this, "オレンジビューア",
						"転送できませんでした。");
			} else {
				pasteItem.setEnabled(true);
			}
		}
		if (cmd == "プロパティ\uff0d") {
			new PropertyDialog(this, "Property");
		}
		if (cmd == "ページ設定") {
			this.pageSetup.show();
		}
		if (cmd == "印刷") {
			this.pageSetup.print(this.view.getCurrentImage(),
					EditableImage.baseName(this.view.getFilePath()));
		}
		if (cmd == "終了") {
			quit();
		}
		// Undo and redo refresh only when the canvas reports a change; zoom is reapplied so the
		// canvas layout matches the restored image.
		if (cmd == "元に戻す") {
			if (this.view.undo()) {
				updateMenuState();
				applyZoom();
			}
		}
		if (cmd == "やり直し") {
			if (this.view.redo()) {
				updateMenuState();
				applyZoom();
			}
		}

		// Zoom in is skipped once the image exceeds the maximum dimension. Below 100 the value
		// doubles, and from 100 up it adds 100: 25, 50, 100, 200, 300.
		if (cmd == "拡大" && !this.view.exceedsMaxDimension()) {
			if (document.zoomSize < 100) {
				document.zoomSize = (document.zoomSize << 1);
			} else {
				document.zoomSize += 100;
			}
			applyZoom();
		}
		if (cmd == "縮小") {
			// Zoom out stops at 25. From 26 to 100 the value halves, and above 100 it subtracts
			// 100: 300, 200, 100, 50, 25.
			if (document.zoomSize != 25) {
				if (document.zoomSize > 25 && document.zoomSize <= 100) {
					document.zoomSize = (document.zoomSize / 2);
				} else {
					document.zoomSize -= 100;
				}
				applyZoom();
			}
		}
		if (cmd == "原寸大") {
			document.zoomSize = 100;
			applyZoom();
		}
		// Dialog commands construct the dialog with this frame and a title and keep no reference
		// to it; any change to the image is left to the dialog.
		if (cmd == "コントラスト...") {
			new ContrastDialog(this, "Contrast");
		}

		if (cmd == "ガンマ補正...") {
			new GammaDialog(this, "Gamma");
		}

		if (cmd == "露光量...") {
			new ExposureDialog(this, "Exposure");
		}

		if (cmd == "ホワイトバランス...") {
			new WhiteBalanceDialog(this, "White Balance");
		}
		if (cmd == "レベル補正...") {
			new LevelDialog(this, "Level");
		}

		if (cmd == "トーンカーブ...") {
			new ToneCurveDialog(this, "Tone Curve");
		}
		if (cmd == "色の反転...") {
			new InvertDialog(this, "Invert");
		}
		// Automatic adjustments edit the canvas directly, so only the undo and redo items need
		// refreshing afterwards.
		if (cmd == "ダイナミックレンジ") {
			this.view.autoLevels();
			updateMenuState();
		}
		if (cmd == "ヒストグラムの平坦化") {
			this.view.equalize();
			updateMenuState();
		}
		if (cmd == "ヒストグラムの最大化") {
			this.view.autoLevelsPerChannel();
			updateMenuState();
		}

		if (cmd == "彩度の平坦化") {
			this.view.equalizeSaturation();
			updateMenuState();
		}
		if (cmd == "輝度の平坦化") {
			this.view.equalizeLuma();
			updateMenuState();
		}
		if (cmd == "輝度の最大化") {
			this.view.autoLevelsSingleChannel();
			updateMenuState();
		}

		if (cmd == "オートホワイトバランス") {
			this.view.autoColorBalance();
			updateMenuState();
		}
		if (cmd == "色相彩度明度...") {
			new HsbAddDialog(this, "HSB Add");
		}

		if (cmd == "SBコントラスト...") {
			new SbContrastDialog(this, "SB Contrast");
		}

		if (cmd == "色の置き換え...") {
			new ReplaceColorDialog(this, "Replace Color");
		}
		if (cmd == "局所平均値...") {
			new LocalAverageDialog(this, "局所平均値フィルタ");
		}
		if (cmd == "大域平均値...") {
			new AreaAverageDialog(this, "大域平均値フィルタ");
		}
		if (cmd == "ガウシアンブラー...") {
			new GaussianBlurDialog(this, "Gaussian Blur");
		}

		if (cmd == "ボケ...") {
			new BokehDialog(this, "Bokeh (Focus Blur)");
		}
		if (cmd == "シャープ...") {
			new SharpenDialog(this, "Sharpen");
		}

		if (cmd == "アンシャープ...") {
			new UnsharpMaskDialog(this, "Unsharp Mask");
		}

		if (cmd == "ワープシャープ...") {
			new WarpsharpDialog(this, "Warpsharp");
		}
		if (cmd == "中央値...") {
			new MedianFilterDialog(this, "Median Filter");
		}

		if (cmd == "エッジ保持...") {
			new LocalColorAverageDialog(this, "Selective Local Color Averaging");
		}

		if (cmd == "クワハラ...") {
			new KuwaharaDialog(this, "Kuwahara Filter");
		}

		if (cmd == "バイラテラル...") {
			new BilateralDialog(this, "Bilateral Filter");
		}
		if (cmd == "倍率...") {
			new MagnificationDialog(this, "Magnification");
		}
		if (cmd == "比率...") {
			new ProportionDialog(this, "Proportion");
		}
		if (cmd == "バージョン情報") {
			new VersionDialog(this, "バージョン情報");
		}
		if (cmd == "グレースケール") {
			this.view.grayscale();
			updateMenuState();
		}

		if (cmd == "二値化...") {
			new BinaryDialog(this, "Binary");
		}
		if (cmd == "階調化...") {
			new GrayDialog(this, "Gray");
		}
		if (cmd == "ポスタリゼーション...") {
			new PosterizeDialog(this, "Posterize");
		}
		if (cmd == "メディアンカット...") {
			new MedianCutDialog(this, "Median Cut");
		}

		if (cmd == "背景の塗り潰し...") {
			new BackgroundPaintDialog(this, "Back-ground Color");
		}

		if (cmd == "指定色の透明化...") {
			new TransparencyDialog(this, "Transparency Color");
		}

		if (cmd == "ファイルから読み込む...") {
			int status = view.loadAlphaChannel();
			if(status == 0) {
				updateMenuState();
			} else if(status == 2) {
				new MessageDialog(this, "オレンジビューア", "読み込みができませんでした。");
			}
		}

		if (cmd == "ファイルへ保存する...") {
			if(this.view.saveAlphaChannel() == 2) {
				new MessageDialog(this, "オレンジビューア", "保存できませんでした。");
			}
		}
		if (cmd == "最頻値...") {
			new ModeFilterDialog(this, "Mode Filter");
		}
		if (cmd == "細線化...") {
			new ThinningDialog(this, "Thinning");
		}
		if (cmd == "輪郭追跡...") {
			new OutlinePursuitDialog(this, "Outline Pursuit");
		}
		if (cmd == "縮小...") {
			new ReductionDialog(this, "Reduction");
		}

		if (cmd == "膨張...") {
			new ExpansionDialog(this, "Expansion");
		}
		if (cmd == "リサイズ...") {
			new ResizeDialog(this, "Resize");
		}

		if (cmd == "トリミング...") {
			new TrimmingDialog(this, "Trimming");
		}

		if (cmd == "クリッピング...") {
			new CroppingDialog(this, "Cropping");
		}

		if (cmd == "余白挿入...") {
			new InsertBlankDialog(this, "Insert Blank");
		}

		if (cmd == "スクロール...") {
			new ScrollDialog(this, "Scroll");
		}
		if (cmd == "等濃度線...") {
			new DensityLineDialog(this, "Density Line");
		}
		if (cmd == "輪郭抽出...") {
			new OutlineDialog(this, "Outline");
		}
		if (cmd == "輪郭以外をぼかす...") {
			new OutlineBlurDialog(this, "Outline Blur");
		}
		// The 90-degree and 180-degree rotations also reapply zoom; the flips further down skip
		// that step and refresh only undo and redo.
		if (cmd == "右へ90度回転") {
			this.view.rotateRight();
			updateMenuState();
			applyZoom();
		}
		if (cmd == "左へ90度回転") {
			this.view.rotateLeft();
			updateMenuState();
			applyZoom();
		}
		if (cmd == "上下回転") {
			this.view.flipBoth();
			updateMenuState();
			applyZoom();
		}
		// applyZoom runs right after the rotate dialog's constructor returns, so it picks up any
		// size change that has been made by then.
		if (cmd == "角度指定...") {
			new RotateDialog(this, "Rotate");
			applyZoom();
		}

		if (cmd == "左右反転") {
			this.view.flipHorizontal();
			updateMenuState();
		}

		if (cmd == "上下反転") {
			view.flipVertical();
			updateMenuState();
		}
		if (cmd == "大正写真") {
			this.view.oldFilm();
			updateMenuState();
		}
		if (cmd == "色やけ") {
			this.view.colorFade();
			updateMenuState();
		}
		if (cmd == "イラスト") {
			this.view.sketch();
			updateMenuState();
		}
		if (cmd == "パステル") {
			this.view.pastel();
			updateMenuState();
		}
		if (cmd == "アート") {
			this.view.art();
			updateMenuState();
		}
		if (cmd == "拡散...") {
			new DiffusionDialog(this, "Diffusion");
		}

		if (cmd == "ラインガラス...") {
			new LineGlassDialog(this, "Line Glass");
		}
		if (cmd == "グロー...") {
			new GlowDialog(this, "Glow");
		}

		if (cmd == "ドロップシャドウ...") {
			new DropShadowDialog(this, "Drop Shadow");
		}

		if (cmd == "アンチジャギ...") {
			new AntiAliasingDialog(this, "Anti-aliasing");
		}
		if (cmd == "テキスト...") {
			// The text settings are read back from the dialog unconditionally, so they are kept
			// for the next text dialog and for saving.
			TextDialog dlg = new TextDialog(this, "Write Text",
					document.fontName, document.fontStyle, document.fontSize,
					document.antialias, document.letterSpacing,
					document.lineHeight, document.drawTextColor);

			document.fontName = dlg.getFontName();
			document.fontStyle = dlg.getFontStyle();
			document.fontSize = dlg.getFontSize();
			document.antialias = dlg.getAntialias();
			document.letterSpacing = dlg.getLetterSpacing();
			document.lineHeight = dlg.getLineHeight();
			document.drawTextColor = dlg.getTextColor();
		}
		//
		// BackgroundDialog
		//
		if (cmd == "背景設定...") {
			// Only an accepted dialog changes anything. Equal base and second colours give
			// background type 0, different ones type 1. Theme 0 is updated in place but redrawn
			// only when it is the current theme.
			BackgroundDialog dialog = new BackgroundDialog(this, "背景の設定",
					document.baseColor, document.secondColor,
					document.borderColor, document.latticeSize);
			if (dialog.isAccepted()) {
				document.baseColor = dialog.getBaseColor();
				document.secondColor = dialog.getSecondColor();
				document.borderColor = dialog.getBorderColor();
				document.latticeSize = dialog.getLatticeSize();
				document.backgroundType = document.baseColor == document.secondColor ? 0
						: 1;

				themes[0].setBaseColor(document.baseColor);
				themes[0].setSecondColor(document.secondColor);
				themes[0].setBorderColor(document.borderColor);
				themes[0].setLatticeSize(document.latticeSize);
				themes[0]
						.setBackgroundType(document.backgroundType);

				if (document.canvasBackground == 0) {
					applyTheme();
					applyZoom();
				}
			}
		}
		// Restores the user's always-on-top choice and refreshes the title after each command,
		// including labels that matched nothing above.
		setAlwaysOnTop(document.alwaysOnTop == 1);
		updateTitle();
	}

	/**
	 * メニューイベント処理
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The action command of a menu item is its label unless set otherwise, and handleCommand
		// compares against those labels.
		String cmd = e.getActionCommand();
		handleCommand(cmd);
	}

	/**
	 * ウィンドウタイトルを現在のファイル名と編集状態に応じて更新する。
	 */
	private void updateTitle() {
		String title = "オレンジビューア";
		// When the canvas reports a file path, the title becomes the base name, " * " when the
		// canvas counts edits, " - ", the application name and, for any zoom other than 1.0, a
		// rounded percentage. For base name x, one edit and zoom 1.5 this gives "x *  -
		// オレンジビューア(150%)", with two spaces before the dash.
		if (view.getFilePath() != "") {
			title = EditableImage.baseName(view.getFilePath())
					+ ((view.getEditCount() > 0) ? " * " : "") + " - " + title;
			if (view.getZoom() != 1.0D) {
				int percent = (int) Math.round(view.getZoom() * 100.0D);
				title = title + "(" + percent + "%)";
			}
		}
		setTitle(title);
	}

	/** 指定されたパスのファイルを開いて表示する。 */
	public final void openFile(String path) {
		// Menus are enabled only if the canvas holds an image after openPath; a failed open leaves
		// the menus and title unchanged and shows no message.
		view.openPath(path);
		if (view.hasImage()) {
			setMenuEnabled(true);
			updateMenuState();
			fitToViewport();
			updateTitle();
		}
	}

	/**
	 * イメージ領域のキャンバスコンポーネントを返す。
	 */
	public final ImageCanvas getView() {
		return view;
	}

	//
	// ウィンドウのリサイズ時に呼ばれる
	//
	@Override
	public final void componentResized(ComponentEvent e) {
		// Each resize re-reads the viewport, so fit-to-window and the scroll range follow the
		// window.
		fitToViewport();
	}

	@Override
	public final void componentMoved(ComponentEvent e) {
	}

	@Override
	public final void componentShown(ComponentEvent e) {
	}

	@Override
	public final void componentHidden(ComponentEvent e) {
	}

	@Override
	public final void dragEnter(DropTargetDragEvent e) {
	}

	@Override
	public final void dragOver(DropTargetDragEvent e) {
	}

	@Override
	public final void dropActionChanged(DropTargetDragEvent e) {
	}

	@Override
	public final void dragExit(DropTargetEvent e) {
	}

	/**
	 * ファイルドロップ対応
	 */
	@Override
	public final void drop(DropTargetDropEvent event) {
		// Only a file-list drop is accepted, as a copy. Only the first file is opened, a directory
		// or other non-file entry is ignored, and any exception during the transfer or the open is
		// caught and discarded.
		Transferable t = event.getTransferable();
		if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			event.acceptDrop(DnDConstants.ACTION_COPY);

			try {
				Object o = t.getTransferData(DataFlavor.javaFileListFlavor);

				// The data is fetched with the file list flavor checked for above, not with the first
				// offered flavor (on X11 that is text/uri-list, which gives no list).
				if (o instanceof java.util.List<?>) {
					List<?> files = (List<?>) o;
					File file = (File) files.get(0);
					if (file.isFile()) {
						openFile(file.getAbsolutePath());
					}
				}
			} catch (Exception exception) {
			}
		}
	}
}
