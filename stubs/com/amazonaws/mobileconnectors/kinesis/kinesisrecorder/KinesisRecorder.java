// Stand-in for aws-android-sdk-kinesis's KinesisRecorder (not served by any registry here).
// Records are kept as files under the given directory; submitting appends each to its stream,
// which here is the file streams/<stream name> under the same directory, and empties the store.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class KinesisRecorder {

    private final File records;
    private final File streams;
    private long sequence;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        records = new File(directory, "records");
        streams = new File(directory, "streams");
    }

    /**
     * Stores one record for the stream; the record's file is named by time and sequence so that
     * submitAllRecords keeps their order.
     */
    public synchronized void saveRecord(String data, String streamName) {
        File streamDir = new File(records, streamName);
        streamDir.mkdirs();
        String name = String.format("%020d-%010d", System.currentTimeMillis(), sequence++);
        write(new File(streamDir, name), data + "\n", false);
    }

    public synchronized void submitAllRecords() {
        streams.mkdirs();
        File[] streamDirs = records.listFiles();
        if (streamDirs == null) return;
        for (File streamDir : streamDirs) {
            File[] pending = streamDir.listFiles();
            if (pending == null) continue;
            Arrays.sort(pending);
            for (File record : pending) {
                try {
                    write(new File(streams, streamDir.getName()),
                            new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8), true);
                } catch (IOException e) {
                    throw new AmazonClientException("Could not read record " + record, e);
                }
                record.delete();
            }
        }
    }

    private static void write(File file, String text, boolean append) {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AmazonClientException("Could not write " + file, e);
        }
    }
}
