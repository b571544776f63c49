package app.image.util;

import java.awt.BorderLayout;

public class FitLayout extends BorderLayout {
}
