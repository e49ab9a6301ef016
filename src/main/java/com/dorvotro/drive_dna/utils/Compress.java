package com.dorvotro.drive_dna.utils;

import java.util.List;

/**
 * Versioned codec: zip takes the version as an argument, while parse reads it from the data, so
 * both sides must share one byte layout per version.
 */
public interface Compress {

	/**
	 * Decompress the data
	 * 
	 * @param buf
	 *            :The compressed map
	 * @return GpsInfo List : The locations and other datas, such as high...
	 */
	public List parse(byte[] buf);

	/**
	 * Compress the data
	 * 
	 * @param uploadList
	 *            : the uncompressed data
	 * @param version
	 *            : the compress version
	 * @return byte[] : the compressed data
	 */
	public byte[] zip(List uploadList, int version);
}
