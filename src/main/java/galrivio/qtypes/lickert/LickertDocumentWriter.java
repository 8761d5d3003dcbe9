/*
 * Renders one Likert question and its result into a PDF section as a borderless two-column table,
 * with the question text in the left cell and a results chart in the right cell. The chart comes
 * from LickertResultPanel.createChart. It is drawn as vector graphics into a PdfTemplate when a
 * content byte is supplied, and as a bitmap of the same size otherwise.
 */
package galrivio.qtypes.lickert;

import com.lowagie.text.Cell;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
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

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;

import org.jfree.chart.JFreeChart;

public class LickertDocumentWriter implements DocumentWriter, ExportDocumentProperties {

    @Override
    public void write(Question question, Result result, Section section, PdfContentByte cb)
            throws IOException, DocumentException {

        // The casts assume the caller pairs this writer with Likert questions and results; any
        // other type throws ClassCastException.
        LickertQuestion lquestion = (LickertQuestion)question;
        LickertResult lresult = (LickertResult)result;

        // create table
        Table table = new Table(2,1);
        // Width is a percentage of the available width, so the table spans the full column.
        table.setWidth(100);
        table.setTableFitsPage(true);
        table.setAlignment(Table.ALIGN_LEFT);
        table.setBorder(Table.NO_BORDER);

        // create phrase
        Paragraph p = new Paragraph(lquestion.getQuestionText(), TEXT_FONT);

        // create cell for question text
        Cell cell = new Cell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Cell.ALIGN_TOP);
        cell.setHorizontalAlignment(Cell.ALIGN_LEFT);
        cell.add(p);

        // add question text
        table.addCell(cell);

        // create jfree chart
        JFreeChart chart = LickertResultPanel.createChart(lresult);
        chart.setBackgroundPaint(Color.white);

        // create image
        Image image;
        // A null content byte leaves no PDF canvas to create a template on, so the chart falls
        // back to a bitmap.
        if (cb != null) {
            // get PdfTemplate form content byte
            PdfTemplate template = cb.createTemplate(255, 170);
            Graphics2D g2d = template.createGraphics(255, 170, new DefaultFontMapper());
            Rectangle2D r2d = new Rectangle2D.Double(0,0,255,170);
            chart.draw(g2d, r2d);
            // Disposing the Graphics2D finishes the drawing into the template, which must happen
            // before the template is wrapped as an image.
            g2d.dispose();
            // create image from template
            image = Image.getInstance(template);
        } else {
            BufferedImage bufferedImage = chart.createBufferedImage(255,170);
            image = Image.getInstance(bufferedImage, null);
            // 100 percent keeps the bitmap at its pixel size, matching the 255 by 170 template of
            // the other branch.
            image.scalePercent(100);
        }

        // create cell for image
        cell = new Cell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setVerticalAlignment(Cell.ALIGN_TOP);
        cell.add(image);

        // add image
        table.addCell(cell);

        // add table
        section.add(table);

    }

}
