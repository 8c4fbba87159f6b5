package edu.kit.valaris.debugutil;

import de.erichseifert.vectorgraphics2d.Processor;
import de.erichseifert.vectorgraphics2d.eps.EPSProcessor;
import de.erichseifert.vectorgraphics2d.pdf.PDFProcessor;
import de.erichseifert.vectorgraphics2d.svg.SVGProcessor;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * with this class you are able to export Vector graphics Image to the formats
 * SVG,PDF and EPS.
 * 
 *
 */
public final class VectorGraphicsExporter {

	private PDFProcessor pdfProc;
	private SVGProcessor svgProc;
	private EPSProcessor epsProc;

	/**
	 * an instanz of this class
	 */
	private static VectorGraphicsExporter exp;

	private VectorGraphicsExporter() {
		this.pdfProc = new PDFProcessor();
		this.svgProc = new SVGProcessor();
		this.epsProc = new EPSProcessor();
	}

	/**
	 * The instance is created on the first call, and afterwards all callers share the same
	 * processors.
	 */
	public static VectorGraphicsExporter getInstance() {
		if (exp == null) {
			exp = new VectorGraphicsExporter();
		}
		return exp;
	}

	/**
	 * exports a image with the given format
	 * 
	 * @param go
	 *            the graphic object that should be drawen
	 * @param file
	 *            the name and format of the file
	 */
	public void exportVectorGraphics(GraphicsObject go, String file) {
		// The format is the text after the last dot, in any case, so "plot.PDF" gives "pdf". A
		// name without a dot is used whole as the format.
		String[] split = file.split("\\.");
		String format = split[split.length - 1].toLowerCase();

		Processor proc;
		switch (format) {
		case "pdf":
			proc = pdfProc;
			break;
		case "svg":
			proc = svgProc;
			break;
		case "eps":
			proc = epsProc;
			break;
		default:
			// Unsupported formats throw before any file is opened.
			throw new IllegalArgumentException("File format " + format
					+ " is not allowed.");

		}

		try (FileOutputStream out = new FileOutputStream(file)) {
			// The page size is read here, so every object must be added before export.
			proc.getDocument(go.getGraphic().getCommands(), go.getPageSize())
					.writeTo(out);

		} catch (IOException e) {
			System.out
					.println("something gone wrong with the export of the file: "
							+ file);
			e.printStackTrace();
		}
	}
}
