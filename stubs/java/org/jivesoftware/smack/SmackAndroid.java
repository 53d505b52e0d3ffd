package org.jivesoftware.smack;

import android.content.Context;
import android.util.Log;

import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.WriterListener;

import java.io.Reader;
import java.io.Writer;

/**
 * Stand-in for aSmack's org.jivesoftware.smack.SmackAndroid, the Android set-up class of the
 * Smack build the app was written against; Smack 4.0.7 has no such class. init(Context) keeps the
 * application context, which the code reads back through getContext() where the custom Smack
 * handed it out from the connection. Like aSmack, it makes Smack's debugger (turned on by the app's
 * connection configuration) write to the Android log instead of opening a desktop window.
 */
public class SmackAndroid {

    private static SmackAndroid sSmackAndroid;
    private static Context sContext;

    private SmackAndroid() {
    }

    /**
     * Keeps the application context of the given context (the context itself if it has none).
     * Later calls replace the kept context and return the same instance.
     */
    public static synchronized SmackAndroid init(Context context) {
        if (System.getProperty("smack.debuggerClass") == null) {
            System.setProperty("smack.debuggerClass", LogDebugger.class.getName());
        }
        if (context != null) {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
        if (sSmackAndroid == null) {
            sSmackAndroid = new SmackAndroid();
        }
        return sSmackAndroid;
    }

    /**
     * The context kept by init, or null before init ran.
     */
    public static synchronized Context getContext() {
        return sContext;
    }

    /**
     * Smack's debugger as aSmack had it: every stanza sent and received goes to the Android log
     * (tag "SMACK").
     */
    public static class LogDebugger implements SmackDebugger {
        private static final String TAG = "SMACK";
        private final XMPPConnection connection;
        private Reader reader;
        private Writer writer;
        private final ReaderListener readerListener = new ReaderListener() {
            public void read(String str) {
                Log.d(TAG, "RCV (" + connection.hashCode() + "): " + str);
            }
        };
        private final WriterListener writerListener = new WriterListener() {
            public void write(String str) {
                Log.d(TAG, "SENT (" + connection.hashCode() + "): " + str);
            }
        };

        public LogDebugger(XMPPConnection connection, Writer writer, Reader reader) {
            this.connection = connection;
            newConnectionReader(reader);
            newConnectionWriter(writer);
        }

        public Reader newConnectionReader(Reader newReader) {
            ObservableReader observable = new ObservableReader(newReader);
            observable.addReaderListener(readerListener);
            reader = observable;
            return reader;
        }

        public Writer newConnectionWriter(Writer newWriter) {
            ObservableWriter observable = new ObservableWriter(newWriter);
            observable.addWriterListener(writerListener);
            writer = observable;
            return writer;
        }

        public void userHasLogged(String user) {
            Log.d(TAG, "User logged (" + connection.hashCode() + "): " + user);
        }

        public Reader getReader() {
            return reader;
        }

        public Writer getWriter() {
            return writer;
        }

        /** The stanzas are logged as text already; the listeners Smack asks for do nothing more. */
        public PacketListener getReaderListener() {
            return new PacketListener() {
                public void processPacket(Packet packet) {
                }
            };
        }

        public PacketListener getWriterListener() {
            return null;
        }
    }
}
