/*
 * Builds one PDF with iText: a title with the current date and time, one numbered chapter per sent
 * question, then a chapter listing the student questions. Each question type supplies the writer
 * that fills its chapter; a type without one gets a fixed note instead. Document and file stream
 * are closed in a finally block even when writing fails.
 */
package galrivio.io;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import galrivio.model.StudentQuestion;
import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.SentQuestion;
import galrivio.resources.ExportDocumentProperties;

/**
 * Writes sent questions with their results and student questions with their ratings to a PDF
 * file: one chapter per sent question, written by the document writer of its type, and one for
 * the student questions.
 */
public class SessionDocumentWriter implements ExportDocumentProperties {

	/**
	 * The first exception from a type writer ends the export, and the following chapters are not
	 * written.
	 */
	public void writeToPDF(SentQuestion[] questions, StudentQuestion[] studentQuestions, File file)
			throws IOException, DocumentException {
		Document document = new Document();
		FileOutputStream out = new FileOutputStream(file);
		try {
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			document.add(new Paragraph("Session of "
					+ DateFormat.getDateTimeInstance().format(new Date()), TITLE_FONT));

			// Chapters are numbered from 1 in array order; the student chapter takes the next
			// number, e.g. 4 after three sent questions.
			int chapterNumber = 1;
			for (int i = 0; i < questions.length; i++) {
				SentQuestion question = questions[i];
				Chapter chapter = new Chapter(new Paragraph(question.getName() + " ("
						+ question.getType().getDisplayName() + ")", SECTION_FONT), chapterNumber++);
				// Lets chapters follow on the same page rather than each starting a new page.
				chapter.setTriggerNewPage(false);
				DocumentWriter documentWriter = question.getType().getDocumentWriter();
				if (documentWriter == null) {
					chapter.add(new Paragraph("Questions of this type cannot be exported.", TEXT_FONT));
				}
				else {
					// The type writer also gets the direct content of the PDF writer, for output
					// beyond plain paragraphs.
					documentWriter.write(question.getQuestion(), question.getResult(), chapter,
							writer.getDirectContent());
				}
				document.add(chapter);
			}

			// With no student questions this chapter is left out.
			if (studentQuestions.length > 0) {
				Chapter chapter = new Chapter(new Paragraph("Student questions", SECTION_FONT), chapterNumber);
				chapter.setTriggerNewPage(false);
				List list = new List(true, 20);
				DecimalFormat format = new DecimalFormat("0.0");
				for (int i = 0; i < studentQuestions.length; i++) {
					StudentQuestion question = studentQuestions[i];
					// E.g. ratings 4 and 5 give "rating 4.5 of 2 votes".
					String rating = (question.getRatingCount() == 0) ? "not rated"
							: "rating " + format.format(question.getAverageRating()) + " of "
									+ question.getRatingCount() + " votes";
					list.add(new ListItem(question.getText() + " (" + rating + ")", TEXT_FONT));
				}
				chapter.add(list);
				document.add(chapter);
			}
		}
		finally {
			if (document.isOpen()) {
				document.close();
			}
			out.close();
		}
	}
}
