package galrivio.qtypes.rating;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.List;
import com.lowagie.text.ListItem;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Section;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;

import org.jfree.chart.JFreeChart;

/**
 * Writes a rating question to the PDF as its comment text, followed by a two-column table holding
 * the numbered item list and a chart.
 */
public class RatingDocumentWriter implements
    DocumentWriter, ExportDocumentProperties
{
    public void write(Question question, Result result,
        Section section, PdfContentByte pdfContentByte)
        throws IOException, DocumentException
    {
        final RatingQuestion rq = (RatingQuestion)question;
        final RatingResult rr = (RatingResult)result;

        // comment text
        section.add(new Paragraph(rq.getCommentText(), TEXT_FONT));

        // question items as numbered list
        Table t = new Table(2, 1);
        t.setWidth(100.0f);
        t.setTableFitsPage(true);
        t.setAlignment(Table.ALIGN_LEFT);
        t.setBorder(Table.NO_BORDER);

        List list = new List(true, 20);
        for (int i = 0; i < rq.getItemCount(); i++)
        {
            ListItem li = new ListItem(rq.getItemText(i), TEXT_FONT);
            list.add(li);
            // The list symbol is set to "1)", "2)" and so on, matching the category labels used in
            // the charts.
            li.setListSymbol(new Chunk("" + (i+1) +")", TEXT_FONT));
        }

        Cell c = new Cell(list);
        c.setVerticalAlignment(Cell.ALIGN_BOTTOM);
        c.setBorder(Cell.NO_BORDER);
        t.addCell(c);

        // build chart
        JFreeChart chart = RatingChartFactory.createChart(rq, rr);
        chart.setBackgroundPaint(Color.white);

        Image image;
        
        // either write the image as a template or as a bitmap
        if (pdfContentByte != null)
        {
            // With a content byte, the chart is drawn as a 255x170 vector template, so it stays
            // sharp when the PDF is zoomed.
            PdfTemplate pdfTemplate = pdfContentByte.createTemplate(255, 170);
            Graphics2D g2 = pdfTemplate.createGraphics(255, 170, 
                new DefaultFontMapper());
            Rectangle2D r2D = new Rectangle2D.Double(0, 0, 
                255, 170);
            chart.draw(g2, r2D);
            g2.dispose();
            image = Image.getInstance(pdfTemplate);
        }
        else
        {
            // Without a content byte, the chart falls back to a 255x170 raster image drawn at its
            // natural size.
            image = Image.getInstance(
                chart.createBufferedImage(255, 170), null);
            image.scalePercent(100.0f);
        }

        Cell c2 = new Cell();
        c2.setVerticalAlignment(Cell.ALIGN_BOTTOM);
        c2.setBorder(Cell.NO_BORDER);
        c2.add(image);
        t.addCell(c2);

        // add all to the question section
        section.add(t);
    }
}
