package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The port the app reaches, in front of the JDK's server: each connection is passed on to it, with the raw non-ASCII
 * bytes of each request line turned into %XX. The app puts a search keyword into a URL as it is; the JVM's
 * HttpURLConnection sends it as raw UTF-8 (Android's as %XX), which real servers take, while the JDK's server answers
 * such a request line with 400.
 */
final class Front {

	private final ServerSocket socket;
	private final int backPort;

	Front(int port, int backPort) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.backPort = backPort;
		daemon(this::accept);
	}

	int port() {
		return socket.getLocalPort();
	}

	void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver-front");
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				daemon(() -> relay(client));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Requests go on one by one (line, headers, Content-Length bytes of body); answers come back as they are. */
	private void relay(Socket client) {
		try (Socket c = client; Socket back = new Socket(InetAddress.getLoopbackAddress(), backPort)) {
			daemon(() -> {
				try {
					back.getInputStream().transferTo(c.getOutputStream());
				} catch (IOException e) {
					// either side closed
				}
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
			});
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = new BufferedOutputStream(back.getOutputStream());
			for (;;) {
				long length = 0;
				for (boolean first = true;; first = false) {
					ByteArrayOutputStream line = new ByteArrayOutputStream();
					int b;
					while ((b = in.read()) != -1 && b != '\n') {
						if (first && b >= 0x80) {
							line.write(String.format("%%%02X", b).getBytes(StandardCharsets.US_ASCII));
						} else {
							line.write(b);
						}
					}
					if (b == -1) {
						return;
					}
					line.write('\n');
					out.write(line.toByteArray());
					String h = line.toString(StandardCharsets.ISO_8859_1).trim();
					if (h.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
						length = Long.parseLong(h.substring(15).trim());
					}
					if (h.isEmpty() && !first) {
						break;
					}
				}
				for (long k = 0; k < length; k++) {
					out.write(in.read());
				}
				out.flush();
			}
		} catch (IOException | RuntimeException e) {
			// the connection ended
		}
	}
}
