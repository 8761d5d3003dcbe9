package galrivio.qtypes.rating;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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
import java.awt.image.BufferedImage;
import java.io.IOException;

import galrivio.qtypes.DocumentWriter;
import galrivio.qtypes.Question;
import galrivio.qtypes.Result;
import galrivio.resources.ExportDocumentProperties;

import org.jfree.chart.JFreeChart;

/** Creates a Rating document region. */
public class RatingDocumentWriter implements DocumentWriter, ExportDocumentProperties {

	/**
	 * Writes the comment text, then a two-column table holding the numbered item list and the
	 * chart.
	 */
	public void write(Question question, Result result, 
	        Section section, PdfContentByte pcb) throws IOException, DocumentException {

        RatingQuestion ratingQuestion = (RatingQuestion) question;
        RatingResult ratingResult = (RatingResult) result;
        
	    Paragraph paragraph;
	    
	    // Add question text.
		paragraph = new Paragraph(ratingQuestion.getCommentText(), TEXT_FONT);
        section.add(paragraph);

        // Add the question items and a thumbnail response graph into a 2-column table.
        Table table = new Table(2,1);
        table.setWidth(100f);
        table.setTableFitsPage(true);
        table.setAlignment(Element.ALIGN_LEFT);
        table.setBorder(Table.NO_BORDER);
        

        // Build the list of Items.
        List itemList = new List(List.ORDERED, 20);
        for (int i = 0 ; i < ratingQuestion.getItemCount(); i++) {
            ListItem item = new ListItem(ratingQuestion.getItemText(i), TEXT_FONT);
            itemList.add(item);
            // The symbol repeats the 1-based numbering used for MCQ answers, such as "1)".
            Chunk symbol = new Chunk(""+(i+1)+")", TEXT_FONT);
            item.setListSymbol(symbol);
        }

        // Add the item list to a Cell and add the cell to the first column of the table.
        Cell cell;
        cell = new Cell(itemList);
        // FIXME: why is it that setting these properties on a Table are not enough?
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);            
        cell.setBorder(Table.NO_BORDER);
        
        table.addCell(cell);
       
        JFreeChart chart = RatingChartFactory.createChart(ratingQuestion,ratingResult);
        chart.setBackgroundPaint(Color.white);

      Image chartImg;
      
      // With a content byte, draw the chart as vector graphics into a PDF template;
      // otherwise embed it as a bitmap.
      if (pcb != null) {
          // The 255 by 170 size must be the same in all three calls, as in the MCQ writer.
          PdfTemplate template = pcb.createTemplate(255,170);
          Graphics2D gh = template.createGraphics(255,170,new DefaultFontMapper());
          chart.draw(gh, new Rectangle2D.Double(0, 0, 255,170));
          gh.dispose();
          chartImg = Image.getInstance(template);

      } else {
          BufferedImage img = chart.createBufferedImage(255,170);
          chartImg = Image.getInstance(img,null);
          chartImg.scalePercent(100f);
      }


        // Add the chart into the second column.
        cell = new Cell();
        // FIXME: why is it that setting these properties on a Table are not enough?
        cell.setVerticalAlignment(Element.ALIGN_BOTTOM);            
        cell.setBorder(Table.NO_BORDER);
        cell.add(chartImg);
        table.addCell(cell);

        section.add(table);
	}
}
