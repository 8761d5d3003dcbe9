/*
 * Four Helvetica fonts, created once when the interface is loaded: bold at 18, 14 and 12 points
 * for title, section and subsection, and plain 10 point for body text.
 */
package galrivio.resources;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

/**
 * Fonts of the exported PDF documents.
 */
public interface ExportDocumentProperties
{
   Font TITLE_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 18);
   Font SECTION_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 14);
   Font SUBSECTION_FONT = FontFactory.getFont(FontFactory.HELVETICA_BOLD, 12);
   Font TEXT_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10);
}
