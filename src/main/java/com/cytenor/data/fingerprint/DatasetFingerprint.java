package com.cytenor.data.fingerprint;

import com.cytenor.data.task.CancelCheck;
import com.cytenor.data.task.DataOperationStage;
import com.cytenor.data.task.DataProgress;
import com.cytenor.data.task.ProgressListener;
import com.cytenor.domain.dataset.ColumnChunk;
import com.cytenor.domain.dataset.ColumnMetadata;
import com.cytenor.domain.dataset.DoubleColumn;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;

public final class DatasetFingerprint {
    private static final byte[] DOMAIN_SEPARATOR;
    private static final String[] STRINGS;

    // Decodes the messages and the domain separator from their packed, length-prefixed form.
    static {
        String[] decodedStrings = new String[9];
        int count = 0;
        String data = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
        int dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
        char chunkLength = '\b';
        int position = -1;
        outer: while (true) {
            int key = 116;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                String decoded = decode(key, toKeyChars(chunk));
                switch (phase) {
                    case 0:
                        decodedStrings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        STRINGS = decodedStrings;
                        DOMAIN_SEPARATOR = DatasetFingerprint.STRINGS[8].getBytes(StandardCharsets.US_ASCII);
                        break outer;
                    default:
                        decodedStrings[count++] = decoded;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001";
                        dataLength = "\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001\u0001".length();
                        chunkLength = '\'';
                        position = -1;
                        break;
                }
                key = 75;
                position++;
                chunk = data.substring(position, position + chunkLength);
                phase = 0;
            }
        }
    }

    private DatasetFingerprint() {
    }

    public static String fingerprintColumns(List<ColumnMetadata> columnMetadata, List<? extends DoubleColumn> columns) {
        Objects.requireNonNull(columnMetadata, STRINGS[0]);
        List<String> headers = columnMetadata.stream().map(ColumnMetadata::displayName).toList();
        return fingerprint(headers, columns);
    }

    public static String fingerprint(List<String> headers, List<? extends DoubleColumn> columns) {
        return fingerprintWith(headers, columns, ProgressListener.NO_OP, CancelCheck.NONE);
    }

    /**
     * Computes the dataset fingerprint, checking the cancel hook and reporting progress
     * per column as it hashes.
     */
    public static String fingerprintWith(
            List<String> headers,
            List<? extends DoubleColumn> columns,
            ProgressListener progressListener,
            CancelCheck cancelCheck
    ) {
        Objects.requireNonNull(headers, STRINGS[1]);
        Objects.requireNonNull(columns, STRINGS[2]);
        Objects.requireNonNull(progressListener, STRINGS[3]);
        Objects.requireNonNull(cancelCheck, STRINGS[4]);

        if (headers.size() != columns.size()) {
            throw new IllegalArgumentException(STRINGS[5]);
        }

        MessageDigest digest = newDigest();
        digest.update(DOMAIN_SEPARATOR);
        ByteBuffer longBuffer = ByteBuffer.allocate(Long.BYTES).order(ByteOrder.BIG_ENDIAN);

        updateWithLong(digest, longBuffer, columns.size());
        for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++) {
            cancelCheck.checkCancelled();
            String header = headers.get(columnIndex);
            byte[] headerBytes = header.getBytes(StandardCharsets.UTF_8);
            updateWithLong(digest, longBuffer, headerBytes.length);
            digest.update(headerBytes);

            DoubleColumn column = columns.get(columnIndex);
            updateWithLong(digest, longBuffer, column.rowCount());
            for (int chunkIndex = 0; chunkIndex < column.chunkCount(); chunkIndex++) {
                cancelCheck.checkCancelled();
                ColumnChunk chunk = column.chunk(chunkIndex);
                for (int rowIndex = 0; rowIndex < chunk.size(); rowIndex++) {
                    updateWithLong(digest, longBuffer, Double.doubleToRawLongBits(chunk.value(rowIndex)));
                }
            }
            progressListener.report(new DataProgress(
                    DataOperationStage.HASHING_CONTENT,
                    columnIndex + 1L,
                    columns.size(),
                    column.rowCount()
            ));
        }
        cancelCheck.checkCancelled();

        return HexFormat.of().formatHex(digest.digest());
    }

    public static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance(STRINGS[6]);
        } catch (NoSuchAlgorithmException exception) {
            throw new IllegalStateException(STRINGS[7], exception);
        }
    }

    private static void updateWithLong(MessageDigest digest, ByteBuffer buffer, long value) {
        buffer.clear();
        buffer.putLong(value);
        digest.update(buffer.array());
    }

    private static char[] toKeyChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x12;
        }
        return chars;
    }

    private static String decode(int key, char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 103;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 60;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
