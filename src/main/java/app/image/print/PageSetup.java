package app.image.print;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * ページ設定 and 印刷: keeps the page format chosen in Java's page dialog and prints an image
 * fitted to that page.
 */
public class PageSetup {
   private PageFormat format;

   /** Shows the page dialog; cancelling keeps the format as it was. */
   public void show() {
      PrinterJob job = PrinterJob.getPrinterJob();
      this.format = job.pageDialog(this.format == null ? job.defaultPage() : this.format);
   }

   /** Shows the print dialog and prints the image on one page, as large as fits. */
   public void print(BufferedImage image, String jobName) {
      PrinterJob job = PrinterJob.getPrinterJob();
      job.setJobName(jobName);
      job.setPrintable((Graphics g, PageFormat page, int index) -> {
         if(index > 0) {
            return Printable.NO_SUCH_PAGE;
         }
         double scale = Math.min(page.getImageableWidth() / image.getWidth(), page.getImageableHeight() / image.getHeight());
         g.drawImage(image, (int)page.getImageableX(), (int)page.getImageableY(), (int)(image.getWidth() * scale), (int)(image.getHeight() * scale), null);
         return Printable.PAGE_EXISTS;
      }, this.format == null ? job.defaultPage() : this.format);
      try {
         if(job.printDialog()) {
            job.print();
         }
      } catch (PrinterException e) {
         e.printStackTrace();
      }
   }
}
