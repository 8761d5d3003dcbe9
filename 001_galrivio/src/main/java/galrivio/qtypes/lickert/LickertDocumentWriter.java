package galrivio.qtypes.lickert;

import com.lowagie.text.Cell;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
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
 * Writes pdf about a Lickert Question and its Result.
 */
public class LickertDocumentWriter
    implements DocumentWriter, ExportDocumentProperties
{
    public void write( Question question, Result result,
                       Section sect, PdfContentByte canvas ) 
        throws IOException, DocumentException
    {
	// Callers must pass the Lickert pair; any other question or result type fails here with a
	// ClassCastException.
	LickertQuestion q = (LickertQuestion) question;
	LickertResult r = (LickertResult) result;

	// Two columns in one row: question text on the left, result chart on the right.
	Table t = new Table( 2, 1 );
	t.setWidth( 100 );
	t.setTableFitsPage( true );
	t.setAlignment( Paragraph.ALIGN_LEFT );
	t.setBorder( 0 );

	Paragraph p = new Paragraph(q.getQuestionText(), 
				    ExportDocumentProperties. TEXT_FONT );

	Cell c = new Cell();
	c.setBorder( 0 );
	c.setVerticalAlignment( Paragraph.ALIGN_TOP );
	c.setHorizontalAlignment( Paragraph.ALIGN_LEFT );
	c.add( p );
	
	t.addCell( c );

	JFreeChart chart = LickertResultPanel.createChart( r );
	chart.setBackgroundPaint( Color.white );

	// Chart box is 4.25 * 60 = 255 by 170 points, shared by the vector and bitmap paths below.
	final float width  = 4.25f*60f;
	final float height = 170f;
	Image img;
	// With a canvas the chart is drawn as vector graphics into a template; without one it falls
	// back to a bitmap of the same size.
	if ( canvas != null )
	    {
		PdfTemplate tpl = canvas.createTemplate(width,height);
		Graphics2D g2d = tpl.createGraphics( width, height, 
						     new DefaultFontMapper() );
		chart.draw( g2d, new Rectangle2D.Double(0,0,width,height) );
		// The Graphics2D must be disposed before the template is wrapped as an image, or the
		// drawing may not be completed in the template.
		g2d.dispose();
		img = Image.getInstance( tpl );
	    }
	else
	    {
		img = Image.getInstance 
		    ( chart.createBufferedImage((int)width,(int)height), null );
		img.scalePercent( 100 );
	    }

	c = new Cell();
	c.setBorder( 0 );
	c.setVerticalAlignment( Paragraph.ALIGN_TOP );
	c.add( img );
	t.addCell( c );

	sect.add( t );
    }
}
