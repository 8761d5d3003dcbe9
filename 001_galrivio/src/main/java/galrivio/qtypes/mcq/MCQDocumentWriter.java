package galrivio.qtypes.mcq;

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
 * Creates pdf for {@link MCQQuestion}s and {@link MCQResult}s.
 * 
 * <p>
 * 
 * Creation of pdf mixes a table-concept for layout (mainly to
 * display a more pretty chart) and pdf specific techniques
 * (e.g. {@link com.lowagie.text.pdf.PdfTemplate} and
 * {@link com.lowagie.text.pdf.PdfContentByte#createTemplate(float, float)}. ).
 * <br>
 * Expect layout errors when changing images. Use small images
 * (e.g. {@link ServerResources#EMPTY_BOX_ICON})
 */
public class MCQDocumentWriter
    implements DocumentWriter, ExportDocumentProperties
{
    public void write( Question question, Result result,
                       Section sect, PdfContentByte canvas ) 
        throws IOException, DocumentException
    {
	MCQQuestion q = (MCQQuestion) question;
	MCQResult r = (MCQResult) result;

	// Question:
	sect.add( new Paragraph( q.getQuestionText(),
				 ExportDocumentProperties.TEXT_FONT )
		  ); 
		  
	// At least one row, so the table stays valid, and the chart's row span stays positive, with no
	// answers.
	Table t = new Table( 3, Math.max(1,q.getAnswerCount()) );
	t.setWidth( 100 );
	// Column weights 8:42:50 of the full width: checkbox and number, answer text, chart.
	t.setWidths( new int[] { 8,42,50 } );
	t.setTableFitsPage( true );
	t.setAlignment( Paragraph.ALIGN_LEFT );
	t.setBorder( 0 );

	// Not very general, the scaling will need adjustment on changing
	// icons, e.g. by storing image sizes
	boolean[] mask = q.getCorrectMask();
	Image i1 = Image.getInstance
	     (ServerResources.EMPTY_BOX_ICON.getImage(), null);
	// Icons are scaled to 15 percent; other icons will need another factor to fit the row.
	i1.scalePercent(15);
	Image i2 = Image.getInstance
	     (ServerResources.TICKED_BOX_ICON.getImage(), null);
	i2.scalePercent(15);
	for ( int i = 0;i < q.getAnswerCount();i++ )
	    {
		Cell c = new Cell();
		c.setVerticalAlignment( Paragraph.ALIGN_TOP );
		c.setHorizontalAlignment( Paragraph.ALIGN_RIGHT );
		c.setBorder( 0 );
		
		Phrase p = new Phrase();
		// The mask may be missing or shorter than the answers; those answers get an empty box.
		if ( mask != null && i<mask.length && mask[i] )
		    p.add( new Chunk(i2,0,-2) );
		else
		    p.add( new Chunk(i1,0,-2) );
		// Answers are numbered from 1, e.g. index 0 is shown as " 1) ".
		p.add( new Chunk(" "+(i+1)+") ",TEXT_FONT) );
		
		c.add( p );
		t.addCell( c,i,0 );

		c = new Cell();
		p = new Phrase();
		p.add( new Chunk(q.getAnswer(i),TEXT_FONT) );
		c.add( p );
		c.setVerticalAlignment( Paragraph.ALIGN_TOP );
		c.setHorizontalAlignment( Paragraph.ALIGN_LEFT );
		c.setBorder( 0 );
		t.addCell( c,i,1 );
	    }

	JFreeChart chart = MCQResultPanel.createChart( q,r );
	chart.setBackgroundPaint( Color.white );

	// Same 255 by 170 point chart size as the Lickert writer.
	final float width  = 4.25f*60f;
	final float height = 170f;
	Image img;
	if ( canvas != null )
	    {
		PdfTemplate tpl = canvas.createTemplate(width,height);
		Graphics2D g2d = tpl.createGraphics( width, height, 
						     new DefaultFontMapper() );
		chart.draw( g2d, new Rectangle2D.Double(0,0,width,height) );
		g2d.dispose();
		img = Image.getInstance( tpl );
	    }
	else
	    {
		img = Image.getInstance 
		    ( chart.createBufferedImage((int)width,(int)height), null );
		img.scalePercent( 100 );
	    }

	Cell c = new Cell();
	c.setVerticalAlignment( Paragraph.ALIGN_TOP );
	c.setBorder( 0 );
	c.add( img );
	// The chart spans every answer row in the third column, starting at row 0.
	c.setRowspan(Math.max(1,q.getAnswerCount()));
	t.addCell( c,0,2 );

	sect.add( t );
    }

}
