package galrivio.qtypes;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.IOException;

/** Writes a question and its result into a section of a PDF document. */
public interface DocumentWriter {
  /**
   * One writer serves all questions of a type. A type without one returns null from
   * getDocumentWriter.
   */
  void write(Question question, Result result, Section section, PdfContentByte pcb)
      throws IOException, DocumentException;
}
