package galrivio.qtypes.mcq;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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
import java.awt.image.BufferedImage;
import java.io.IOException;

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;
import galrivio.resources.ServerResources;

import org.jfree.chart.JFreeChart;

/** Creates an MCQ document region. */
public class MCQDocumentWriter implements DocumentWriter, ExportDocumentProperties {

	/**
	 * Writes the question text, then a table with a marker, number and text for each answer and
	 * one chart cell spanning all answer rows.
	 */
	public void write(Question question, Result result, 
	        Section section, PdfContentByte pcb) throws IOException, DocumentException {

        MCQQuestion mcqQuestion = (MCQQuestion) question;
        MCQResult mcqResult = (MCQResult) result;
        
	    Paragraph paragraph;
	    
	    // Add question text.
		paragraph = new Paragraph(mcqQuestion.getQuestionText(), TEXT_FONT);
        section.add(paragraph);

        // Add the question answers and a thumbnail response graph into a 3-column table.
        Table table = new Table(3,Math.max(1,mcqQuestion.getAnswerCount()));
        table.setWidth(100f);
        // Relative widths out of 100: marker and number 8, answer text 42, chart 50.
        table.setWidths(new int[]{8,42,50});
        table.setTableFitsPage(true);
        table.setAlignment(Element.ALIGN_LEFT);
        table.setBorder(Table.NO_BORDER);
        
        boolean[] correctMask = mcqQuestion.getCorrectMask();

        // Create the acceptable and unacceptable marker icons.
        Image emptyCheckBox = Image.getInstance(ServerResources.EMPTY_BOX_ICON.getImage(),null);
        emptyCheckBox.scalePercent(15f); // FIXME: need to factor in DPI.
        Image ticked = Image.getInstance(ServerResources.TICKED_BOX_ICON.getImage(),null);
        ticked.scalePercent(15f); // FIXME: need to factor in DPI.
        
        for (int i = 0 ; i < mcqQuestion.getAnswerCount(); i++) {
            
            // Add this data to the first column, column 0.
            Cell cell = new Cell();
            // FIXME: why is it that setting these properties on a Table are not enough?
            cell.setVerticalAlignment(Element.ALIGN_TOP);            
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.setBorder(Table.NO_BORDER);
            
            
            Phrase phrase = new Phrase();
            
            // Is this an acceptable or an unacceptable answer?
            if (correctMask != null && i < correctMask.length && correctMask[i]) 
                phrase.add(new Chunk(ticked,0f,-2f));
            else phrase.add(new Chunk(emptyCheckBox,0f,-2f));
            
            // Write the answer number. Answers are numbered 0 -- 4, but for display
            // purposes, we want 1 -- 5.
            phrase.add(new Chunk(" " +(i+1)+") ", TEXT_FONT));
            cell.add(phrase);
            table.addCell(cell,i,0);
            
            // Add the answer to the second column, column 1.
            cell = new Cell();
            phrase = new Phrase();
            phrase.add(new Chunk(mcqQuestion.getAnswer(i), TEXT_FONT));
            cell.add(phrase);
            cell.setVerticalAlignment(Element.ALIGN_TOP);            
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBorder(Table.NO_BORDER);
            table.addCell(cell,i,1);
        }

        JFreeChart chart = MCQResultPanel.createChart(mcqQuestion,mcqResult);
        chart.setBackgroundPaint(Color.white);

        Image chartImg;
        
        // With a content byte, draw the chart as vector graphics into a PDF template;
        // otherwise embed it as a bitmap.
        if (pcb != null) {
            // The 255 by 170 size is used for the template, the graphics and the drawing area;
            // change all three together or the chart is clipped or leaves empty space.
            PdfTemplate template = pcb.createTemplate(255,170);
            Graphics2D gh = template.createGraphics(255,170,new DefaultFontMapper());
            chart.draw(gh, new Rectangle2D.Double(0, 0, 255,170));
            // The graphics must be disposed before the template is wrapped in an image, or the
            // drawing may not be complete in the template.
            gh.dispose();
            chartImg = Image.getInstance(template);

        } else {
            BufferedImage img = chart.createBufferedImage(255,170);
            chartImg = Image.getInstance(img,null);
            chartImg.scalePercent(100f);
        }


        // Add the chart into the third column, spanning all answer rows.
        Cell cell = new Cell();
        // FIXME: why is it that setting these properties on a Table are not enough?
        cell.setVerticalAlignment(Element.ALIGN_TOP);            
        cell.setBorder(Table.NO_BORDER);
        cell.add(chartImg);
        // Must match the row count used when the table was built, including the minimum of 1.
        cell.setRowspan(Math.max(1,mcqQuestion.getAnswerCount()));
        // Placed at row 0 so the spanning cell starts beside the first answer.
        table.addCell(cell,0,2);

        section.add(table);
	}
	
}
