/*
 * Writes one matching question and its result into a PDF section. The output has three parts: the
 * comment text, a four-column table pairing each left item with its right item beside a results
 * chart, and, when the result has wrong matches, a paragraph listing them with their counts. The
 * chart comes from MatchingResultPanel.createChart. It is drawn as vector graphics into a
 * PdfTemplate when a content byte is given, and as a 255 by 170 pixel bitmap otherwise.
 */
package galrivio.qtypes.matching;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;

import org.jfree.chart.JFreeChart;

public class MatchingDocumentWriter implements DocumentWriter, ExportDocumentProperties {

    @Override
    public void write(Question question, Result result, Section section, PdfContentByte cb)
            throws IOException, DocumentException {

        MatchingQuestion mquestion = (MatchingQuestion)question;
        MatchingResult mresult = (MatchingResult)result;

        // create paragraph
        Paragraph p = new Paragraph(mquestion.getCommentText(), TEXT_FONT);

        // add question text
        section.add(p);

        // create table
        Table table = new Table(4);
        table.setWidth(100);
        table.setPadding(3);
        // Relative widths: left text 30, separator 8, right text 30 and chart 32 of the full table
        // width.
        table.setWidths(new int[]{30,8,30,32});
        table.setTableFitsPage(true);
        table.setAlignment(Table.ALIGN_LEFT);
        table.setBorder(Cell.NO_BORDER);

        // add item texts
        Cell separatorCell = new Cell(new Phrase("<-->", TEXT_FONT));
        separatorCell.setBorder(Rectangle.NO_BORDER);
        separatorCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
        separatorCell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
        for (int i = 0; i < mquestion.getItemCount(); i++) {
            // create cell for left column item
            Cell cell = new Cell(new Phrase(mquestion.getItemText(i, MatchingQuestion.LEFT),
                                            TEXT_FONT));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Cell.ALIGN_RIGHT);
            cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
            // add left column item
            table.addCell(cell, i, 0);
            // add separator
            table.addCell(separatorCell, i, 1);
            // create cell for right column items
            cell = new Cell(
                new        Phrase(mquestion.getItemText(i, MatchingQuestion.RIGHT), TEXT_FONT));
            cell.setBorder(Rectangle.NO_BORDER);
            cell.setHorizontalAlignment(Cell.ALIGN_LEFT);
            cell.setVerticalAlignment(Cell.ALIGN_MIDDLE);
            // add right column items
            table.addCell(cell, i, 2);
        }

        // create jfree chart
        JFreeChart chart = MatchingResultPanel.createChart(mresult);
        chart.setBackgroundPaint(Color.white);

        // create image
        Image image;
        if (cb != null) {
            // get PdfTemplate form content byte
            PdfTemplate template = cb.createTemplate(255, 170);
            Graphics2D g2d = template.createGraphics(255, 170, new DefaultFontMapper());
            Rectangle2D r2d = new Rectangle2D.Double(0,0,255,170);
            chart.draw(g2d, r2d);
            // The template must be finished by dispose before Image.getInstance wraps it.
            g2d.dispose();
            // create image from template
            image = Image.getInstance(template);
        } else {
            BufferedImage bufferedImage = chart.createBufferedImage(255,170);
            image = Image.getInstance(bufferedImage, null);
            image.scalePercent(100);
        }

        // create cell for image
        Cell cell = new Cell();
        // Spanning every item row lets the chart sit beside the whole list in column 3, starting
        // at row 0.
        cell.setRowspan(mquestion.getItemCount());
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Cell.ALIGN_TOP);
        cell.add(image);

        // add image
        table.addCell(cell, 0, 3);

        // add table
        section.add(table);

        // put wrong matches if any
        Set matchingSet = mresult.getWrongMatchesSet();
        Iterator it = matchingSet.iterator();
        // check, is there any wrong match
        if (!it.hasNext()) return;

        // create paragraph
        p = new Paragraph();

        // bold font
        Font boldFont = new Font(TEXT_FONT.getBaseFont(), TEXT_FONT.getSize(),
                                 Font.BOLD);

        // add paragraph title
        p.add(new Chunk("Wrong matches:", boldFont));

        // add paragraph data
        while (it.hasNext()) {
            Matching matching = (Matching)it.next();
            String s = " " + matching.leftText + " <--> "
                       + matching.rightText + " (" + matching.count + "x)";
            // Entries are comma-separated with none after the last, e.g. two wrong matches give
            // "Wrong matches: a <--> b (2x), c <--> d (1x)".
            if (it.hasNext()) s += ",";
            p.add(new Chunk(s, TEXT_FONT));
        }

        // add paragraph
        section.add(p);

    }

}
