// Test-time stand-in, not app code. Android's PDF renderer (the native backend behind
// android.graphics.pdf.PdfDocument) is a host part not available under Robolectric (native handle
// is 0, startPage() throws "document is closed!"). This shadow gives each page a working Canvas on
// a Bitmap of the page size and writes the finished pages as a real PDF with Apache PDFBox.
// Registered in src/test/resources/robolectric.properties:
//   shadows=com.fenmevex.farmmanager.stubs.ShadowPdfDocument
package com.fenmevex.farmmanager.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  private final List<PageInfo> pages = new ArrayList<>();
  private final List<Bitmap> bitmaps = new ArrayList<>();
  private Page currentPage;
  private Bitmap currentBitmap;
  private boolean closed;

  /** The real constructor asks native code for a document handle; nothing to do here. */
  @Implementation
  protected void __constructor__() {}

  @Implementation
  protected Page startPage(PageInfo pageInfo) {
    throwIfClosed();
    throwIfCurrentPageNotFinished();
    if (pageInfo == null) throw new IllegalArgumentException("page cannot be null");
    currentBitmap = Bitmap.createBitmap(
        pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
    currentBitmap.eraseColor(Color.WHITE);
    // SDK 35: private Page(Canvas canvas, PageInfo pageInfo)
    currentPage = ReflectionHelpers.callConstructor(Page.class,
        ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
        ClassParameter.from(PageInfo.class, pageInfo));
    return currentPage;
  }

  @Implementation
  protected void finishPage(Page page) {
    throwIfClosed();
    if (page == null) throw new IllegalArgumentException("page cannot be null");
    if (page != currentPage) throw new IllegalStateException("invalid page");
    pages.add(page.getInfo());
    bitmaps.add(currentBitmap);
    currentPage = null;
    currentBitmap = null;
    ReflectionHelpers.callInstanceMethod(page, "finish"); // releases the canvas, as Android does
  }

  @Implementation
  protected List<PageInfo> getPages() {
    return Collections.unmodifiableList(pages);
  }

  @Implementation
  protected void writeTo(OutputStream out) throws IOException {
    throwIfClosed();
    throwIfCurrentPageNotFinished();
    if (out == null) throw new IllegalArgumentException("out cannot be null!");
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    try (PDDocument doc = new PDDocument()) {
      // Each page is written as one raster image from its bitmap, whereas Android's PdfDocument
      // records the drawing as vector PDF content, so text in these files can't be extracted as
      // text.
      for (Bitmap bitmap : bitmaps) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        PDPage pdPage = new PDPage(new PDRectangle(w, h)); // PageInfo sizes are in points
        doc.addPage(pdPage);
        try (PDPageContentStream content = new PDPageContentStream(doc, pdPage)) {
          content.drawImage(LosslessFactory.createFromImage(doc, image), 0, 0, w, h);
        }
      }
      doc.save(buffer); // PDFBox closes the stream it saves to; Android's writeTo does not
    }
    buffer.writeTo(out);
  }

  @Implementation
  protected void close() {
    throwIfCurrentPageNotFinished();
    closed = true;
    bitmaps.clear();
  }

  private void throwIfClosed() {
    if (closed) throw new IllegalStateException("document is closed!");
  }
  private void throwIfCurrentPageNotFinished() {
    if (currentPage != null) throw new IllegalStateException("Current page not finished!");
  }
}
