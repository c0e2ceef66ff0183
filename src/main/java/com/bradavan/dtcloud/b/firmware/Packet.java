/*
 * Serializes one device packet: a header of cmdId, version byte, total length, two checksum bytes
 * and sequence, followed by the payload. toBytes creates fresh streams on each call, writes the
 * header fields in that fixed order, then the payload, and returns null if any step throws.
 */
package com.bradavan.dtcloud.b.firmware;

import android.util.Log;

import com.bradavan.dtcloud.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Data packet in this application.
 * 
 */
public class Packet {

	private final String tag = this.getClass().getSimpleName();
	/**
	 * Added to the payload length to give the length field's value, so that field counts both
	 * header and payload.
	 */
	private final int headerLength = 13;
	public short cmdId = 1;             //packet type id
	public byte[] payload = null;
	public int version = 1;
	public int sequence = 0;            //sequence number
	
	private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	
	private void writeAll() throws IOException {
		
		writeCmdId();
		writeVersion();
		writeLength();
		writeChecksum();
		writeSequence();
	}
	
	private void writePayload() throws IOException {
		dataOut.write(payload);
	}

	private void writeCmdId() throws IOException {
		
		// cmdId 0 ~ 2
		byte[] bytes = ByteUtils.shortToBytes(cmdId);
		dataOut.write(bytes);
	}

	private void writeVersion() throws IOException {

		// version 2 ~ 3
		dataOut.writeByte(version);
	}

	private void writeLength() throws IOException {
		
		int totalLength = payload.length + headerLength;
		byte[] buffer = ByteUtils.intToBytes(totalLength);
		dataOut.write(buffer);
	}
	
	private void writeSequence() throws IOException {
		byte[] buffer = ByteUtils.intToBytes(sequence);
		dataOut.write(buffer);
	}

	/**
	 * count only first 2 bytes.
	 * 
	 * @throws IOException
	 */
	private void writeChecksum() throws IOException {
		
		String sum = ByteUtils.checksum(payload);
		
		byte[] sumBytes = ByteUtils.hexToBytes(sum);
		
		// If the converted checksum has fewer than two bytes, the missing ones stay zero, so the
		// field always takes two bytes.
		byte[] bytes = new byte[2];
		
		for (int i=0; i<sumBytes.length; i++) {
		  if (i < bytes.length) {
		    bytes[i] = sumBytes[i];
		  }
		}
		dataOut.write(bytes);
	}

	/**
	 * convert packet to a byte array.
	 * 
	 * @return convert result.
	 */
	public byte[] toBytes() {
		
		byte[] data = null;
		// A null payload throws inside writeLength, so the result is null, and TcpClient.send
		// drops null data without calling its listener.
		try {
			byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);
			writeAll();
			writePayload();
			data = byteOut.toByteArray();
		
		} catch (Exception e) {
			Log.d(tag, "WrapPacketData Error : " + e.toString());
		}
		return data;
	}
}
