package galrivio.qtypes.freetext;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.FontFactory;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfContentByte;

import java.io.IOException;
import java.util.Iterator;

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;

/**
    Responsible for outputting data to a PDF document.
*/

public class FreeTextDocumentWriter
        implements DocumentWriter, ExportDocumentProperties
{
    /**
        Write the question and its answers to the section.

        @param question the FreeTextQuestion to write
        @param result the FreeTextResult holding the answers
        @param section the Section to write content to
        @param canvas the PDF content, not used here
    */

    public void write(Question question, Result result,
                      Section section, PdfContentByte canvas)
            throws IOException, DocumentException
    {
        FreeTextQuestion freeTextQuestion =
                (FreeTextQuestion)question;
        FreeTextResult freeTextResult = (FreeTextResult)result;

        section.add(new Paragraph(freeTextQuestion.getQuestionText(),
                TEXT_FONT));

        // iterate through answers from students
        Iterator answerIterator = freeTextResult.getAnswerList().iterator();
        // The indentation is given in points; the subsection gets no number through a depth of
        // zero.
        Section subSection =
                section.addSection(14.17325F,
                        new Paragraph("Answers", SUBSECTION_FONT));
        subSection.setNumberDepth(0);
        // The second argument is the symbol indent, matched to the 20-point bullet font below.
        List answerList = new List(List.UNORDERED, 20);
        answerList.setListSymbol(
                new Chunk("\u2022",
                FontFactory.getFont("Helvetica", 20)));
        while (answerIterator.hasNext())
        {
            String answer = answerIterator.next().toString();
            // Empty answers are skipped, so an empty list means no student wrote any text.
            if (!"".equals(answer))
                answerList.add(new ListItem(answer, TEXT_FONT));
        }
        // A placeholder item keeps the section from being empty when every answer was blank or
        // none arrived.
        if(answerList.getItems().size() == 0)
            answerList.add(new ListItem("No answer available.", TEXT_FONT));
        subSection.add(answerList);
    }
}
