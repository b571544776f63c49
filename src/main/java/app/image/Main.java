package app.image;

/**
 * Starts the viewer: java -jar viewer.jar [image]
 */
public final class Main {
   private Main() {
   }

   public static void main(String[] args) {
      MainFrame frame = new MainFrame();
      frame.setVisible(true);
      if(args.length > 0) {
         frame.openFile(args[0]);
      }
   }
}
