package com.hcl.products.onetest.datasets.csv;

import com.hcl.products.onetest.datasets.DataSetException;
import com.hcl.products.onetest.datasets.internal.IDataSetFileHandler;
import com.hcl.products.onetest.datasets.options.CursorOptions;
import com.hcl.products.onetest.datasets.util.DatasetsLogger;
import com.hcl.products.onetest.datasets.util.ParseUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * File handler that reads and writes CSV data set files.
 */
public class CSVFileHandler implements IDataSetFileHandler
{
   InputStreamReader isr = null;
	FileOutputStream os = null;
	OutputStreamWriter osw = null;
	BufferedReader dpReader = null;
	BufferedWriter appendWriter = null;
	File dpFile = null;
	String dpPath;
	int numColHdrs = 0;

	CSVFileHandler(String path)
	{
		dpPath = path;
	}

	@Override
	public void open(boolean needWriter)
	{
		// An open reader means the file is already open; a second call, even one asking for a
		// writer, does nothing.
		if (dpReader != null)
		{
			return;
		}
		
		dpFile = new File(dpPath);
		try
		{
         isr = new InputStreamReader(new FileInputStream(dpFile), StandardCharsets.UTF_8);
         dpReader = new BufferedReader(isr, 65536);
			
			if(needWriter && appendWriter == null) {
				// A writer reopened by save is kept. Appending keeps the existing content, so
				// writeLine adds rows after the current last line.
				os = new FileOutputStream(dpFile, true);
				osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
				appendWriter = new BufferedWriter(osw, 65536);
				
			}
		}
		catch (FileNotFoundException e)
		{
			DatasetsLogger.getLogger().error("Unable to open file ", e);
			close();
			throw new UncheckedIOException(e);
		}
	}

	public void setNumColHdrs(int numColHdrs)
	{
		this.numColHdrs = numColHdrs;
	}

	public String readNextFullRowFromFile()
	{
		StringBuilder tmpLine = new StringBuilder();
		boolean inQuote = false;
		try {
		for (String line; (line = dpReader.readLine()) != null;)
		{
			/*
			 * Check: In case of single column, we return a line as a record if we encounter an empty line and the
			 * dataset is open for write, which means we are at the end of our original file. If we are in the middle of
			 * our original file for a single column, then we return null and this might cause callers to stop processing
			 * if line > 0.
			 */
			if (line.isEmpty() && (numColHdrs != 1 || appendWriter == null)) {
				DatasetsLogger.getLogger().debug("End of file reached due to empty line in file.");
				return null;
			}
			tmpLine.append(line);
			// A true result means a quote is still open, so the next physical line belongs to this
			// record; inQuote stays true for every later line of the record.
			if (!ParseUtils.processLine(line, inQuote))
			{
				return tmpLine.toString();
			}
			inQuote = true;
			tmpLine.append(System.lineSeparator());
		}}
		catch (IOException e) {
			DatasetsLogger.getLogger().error("readNextFullRowFromFile encountered unexpected error ", e);
		}
		return null;
	}

	@Override
	/**
	 * Write array of lines to file set by dpFileName. Unless keepTemp is set, the previous file is replaced by the new one.
	 */
	public File save(CursorOptions cursorOptions, List<String> preHeaders, List<String> preRows, List<String> rows, boolean keepTemp) throws DataSetException
	{

		try
		{
			boolean notWritten = true;
			boolean hadWriter = appendWriter != null;
			// The append writer targets the old file; closing it flushes any pending appends
			// before the content is rewritten to the temporary file.
			if (appendWriter != null)
			{
				appendWriter.flush();
				appendWriter.close();
				appendWriter = null;
				osw = null;
				os = null;
			}

			File tmpFile = File.createTempFile("dataset", "csv");

			try (
					FileOutputStream oss = new FileOutputStream(tmpFile, false);
					OutputStreamWriter ossr = new OutputStreamWriter(oss, StandardCharsets.UTF_8);
					BufferedWriter dpWriter = new BufferedWriter(ossr, 65536);
					)
			{


				// values before the header row
				if (preHeaders != null)
				{
					writeRows(preHeaders, dpWriter, true);
					notWritten = false; // Subsequent writes start on a new line.
				}

				// Write column headers, if any.
				if (cursorOptions.getMetadata().getColumnHeaderRow() > 0)
				{
					String hdrs = ParseUtils.createString(cursorOptions.getMetadata().getColHdrs(), cursorOptions.getMetadata().getSeparator());
					if (preHeaders != null)
						dpWriter.newLine();
					dpWriter.write(hdrs);
					notWritten = false; // Subsequent writes start on a new line.
				}

				// values after the header row
				if (preRows != null)
				{
					writeRows(preRows, dpWriter, notWritten);
					notWritten = false; // Subsequent writes start on a new line.
				}

				// notWritten stays true only when nothing precedes the rows, so the first data row
				// then starts at the top of the file without a leading newline.
				writeRows(rows, dpWriter, notWritten);

				cursorOptions.getMetadata().setTotalRows(rows.size());
				numColHdrs = cursorOptions.getMetadata().getColHdrs().size();

				dpWriter.flush();

				if (dpReader != null)
				{
					dpReader.close();
				}

				// Ensures we open the file if more work is needed again.
				dpReader = null;
			}
			
			// With keepTemp the caller owns the temporary file and the data set file is not
			// replaced; the reader is still closed.
			if (keepTemp) {
				return tmpFile;
			}
			
			// The temporary file replaces the data set only after the new content is fully written
			// and flushed, so a failed write leaves the old file in place.
			Files.move(tmpFile.toPath(), dpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			if (hadWriter)
			{
				os = new FileOutputStream(dpFile, true);
				osw = new OutputStreamWriter(os, StandardCharsets.UTF_8);
				appendWriter = new BufferedWriter(osw, 65536);
			}

		} catch (IOException e)
		{
			throw new DataSetException("Save failed because the file is already open", e.toString());
		}
		return null;

	}
	private void writeRows(List<String> rows, BufferedWriter dpWriter, boolean first) throws IOException {
		
		for (int i = 0; i < rows.size(); i++)
		{
			String row = rows.get(i);		

			if (first) {
				first = false;
			} else {					
				dpWriter.newLine();
			}
			
			dpWriter.write(row);
			// Empty last row is problematic.
			// Force to newline so that reopen does not skip row
			if ((i + 1 == rows.size()) && (row.isEmpty()))
			{
				dpWriter.newLine();
			}
		}
		
	}

	@Override
	public void close()
	{
		close(true);
	}

	private void close(boolean closeWriter)
	{
		try
		{
			if (isr != null)
			{
				isr.close();
			}
			if (dpReader != null)
			{
				dpReader.close();
			}
			isr = null;
			dpReader = null;
			if(closeWriter) {
				// Close the buffered writer first so its pending data is flushed to the open stream
				if (appendWriter != null)
					appendWriter.close();
				if (osw != null)
					osw.close();
				if (os != null)
					os.close();
				
				appendWriter = null;
				osw = null;
				os = null;
			}
			
		}
		catch (IOException e)
		{
			DatasetsLogger.getLogger().debug("Failed to close the file ", e);
		}
	}


	@Override
	public void writeLine(String row)
	{
		try
		{
			// Without a writer, which exists only when opened with needWriter, the row is silently
			// dropped.
			if (appendWriter != null)
			{
				appendWriter.write(row);
				appendWriter.newLine();
			}
		}
		catch (IOException e)
		{
			DatasetsLogger.getLogger().error("Failed to write line ", e);
		}
	}

	@Override
	public void resetReader()
	{
		// Only the reader is reopened; the append writer and its streams stay open, so pending
		// appends are not lost.
		close(false);
		open(false);
	}


}
