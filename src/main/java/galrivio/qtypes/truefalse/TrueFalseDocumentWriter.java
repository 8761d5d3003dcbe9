/*
 * Renders a true/false question into a PDF section as a paragraph of question text followed by a
 * borderless three-column table. The first two columns list each answer beside a ticked or empty
 * box taken from the correct mask, and the third column holds the results bar chart spanning every
 * answer row. The chart comes from TrueFalseResultPanel.createChart, so the export uses the same
 * data and bar colours as the on-screen panel. When a PdfContentByte is supplied the chart is
 * drawn as vector graphics into a PDF template, and otherwise it is embedded as a raster image.
 */
package galrivio.qtypes.truefalse;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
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
import galrivio.resources.ServerResources;

import org.jfree.chart.JFreeChart;

/**
 * Writes (exports) the true/false question and its response histogram to
 * a document.
 */
public class TrueFalseDocumentWriter
    implements DocumentWriter, ExportDocumentProperties
{
    /* (non-Javadoc)
     * @see galrivio.qtypes.DocumentWriter#write(galrivio.qtypes.Question, galrivio.qtypes.Result, com.lowagie.text.Section, com.lowagie.text.pdf.PdfContentByte)
     */
    public void write(Question question, Result result, Section documentSection, PdfContentByte directContent) 
        throws IOException, DocumentException 
    {
        // The casts assume the caller passes true/false question and result objects; any other
        // type fails here with a ClassCastException.
        TrueFalseQuestion tfQuestion = (TrueFalseQuestion)question;
        TrueFalseResult tfResult = (TrueFalseResult)result;
        
        Paragraph questionText = new Paragraph(tfQuestion.getQuestionText(),
                TEXT_FONT);
        documentSection.add(questionText);
    
        int nofAnswers = TrueFalseQuestion.NOFANSWERS;
        // Three columns and at least one row, so the table stays valid even if the answer count
        // were zero.
        Table answerTable = new Table(3, Math.max(1, nofAnswers));
        answerTable.setWidth(100.0f);
        // Relative widths of the full table width: a narrow tick-box column, the answer text, then
        // half the width for the chart.
        answerTable.setWidths(new int[] { 8, 42, 50 });
        answerTable.setTableFitsPage(true);
        answerTable.setAlignment(Table.ALIGN_LEFT);
        answerTable.setBorder(Table.NO_BORDER);
    
        boolean[] correctMask = tfQuestion.getCorrectMask();
        
        Image emptyBox = Image.getInstance(ServerResources.EMPTY_BOX_ICON
                .getImage(), null);
        emptyBox.scalePercent(15f);
        Image tickedBox = Image.getInstance(ServerResources.TICKED_BOX_ICON
                .getImage(), null);
        tickedBox.scalePercent(15);
    
        for (int i = 0; i < nofAnswers; i++) {
            Cell ticksBox = new Cell();
            ticksBox.setVerticalAlignment(Cell.ALIGN_TOP);
            ticksBox.setHorizontalAlignment(Cell.ALIGN_RIGHT);
            ticksBox.setBorder(Cell.NO_BORDER);
    
            Phrase ticksBoxPhrase = new Phrase();
            // The bounds check means that a mask shorter than the answer list shows empty boxes
            // for the remaining answers.
            if (i < correctMask.length && correctMask[i]) {
                // The vertical offset of -2 lowers the box image slightly below the text baseline
                // so it lines up with the answer text.
                ticksBoxPhrase.add(new Chunk(tickedBox, 0, -2));
            } else {
                ticksBoxPhrase.add(new Chunk(emptyBox, 0, -2));
            }
            ticksBox.add(ticksBoxPhrase);
            
            answerTable.addCell(ticksBox, i, 0);
    
            Cell answerCell = new Cell();
            Phrase answerPhrase = new Phrase();
            answerPhrase.add(new Chunk(tfQuestion.getAnswer(i), TEXT_FONT));
            answerCell.add(answerPhrase);
            answerCell.setVerticalAlignment(Cell.ALIGN_TOP);
            answerCell.setHorizontalAlignment(Cell.ALIGN_LEFT);
            answerCell.setBorder(Cell.NO_BORDER);
    
            answerTable.addCell(answerCell, i, 1);
        }

        JFreeChart chart = TrueFalseResultPanel.createChart(tfQuestion,
                tfResult);
        chart.setBackgroundPaint(Color.white);
        
        Image chartImage;
        if (directContent != null) {
            // The template and the Graphics2D both use 255 by 170 points, and the chart is drawn
            // into a rectangle of the same size, so it fills the template exactly.
            PdfTemplate chartTemplate = directContent.createTemplate(
                    /*CHART_WIDTH*/255f, /*CHART_HEIGHT*/170f);
            Graphics2D chartGraphics = chartTemplate.createGraphics(
                    /*CHART_WIDTH*/255f, /*CHART_HEIGHT*/170f,
                    new DefaultFontMapper());
            
            chart.draw(chartGraphics, new Rectangle2D.Double(0, 0,
                    /*CHART_WIDTH*/255, /*CHART_HEIGHT*/170));
            // The graphics must be disposed to finish drawing into the template before the
            // template is wrapped as an Image.
            chartGraphics.dispose();
            chartImage = Image.getInstance(chartTemplate);
        } else {
            // Without direct content the chart is rasterised at 255 by 170 pixels and placed at
            // its natural size.
            chartImage = Image.getInstance(chart.createBufferedImage(/*CHART_WIDTH*/255,
                    /*CHART_HEIGHT*/170), null);
            chartImage.scalePercent(100f);
        }
        
        Cell chartCell = new Cell();
        chartCell.setVerticalAlignment(Cell.ALIGN_TOP);
        chartCell.setBorder(Cell.NO_BORDER);
        chartCell.add(chartImage);
        // The chart cell spans every answer row and goes into row 0, column 2, next to the cells
        // the loop placed in columns 0 and 1.
        chartCell.setRowspan(Math.max(1, nofAnswers));
        answerTable.addCell(chartCell, 0, 2);
    
        documentSection.add(answerTable);
    }
}
