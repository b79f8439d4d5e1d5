/*
 * STAND-IN for the NIBSS TMS host, which can't be had here: a plain ISO 8583 server on loopback.
 * It answers a key exchange (0800) with fresh keys and check values, the master key in clear and
 * the session and PIN keys under the master key, and a purchase (0200) with an authorisation
 * (response code 00, an authorisation id, the request's fields echoed), or a decline with the
 * code for the fault the request carries: 14 no PAN, 13 no amount, 55 no PIN block.
 * Run by itself: java -cp ... nibss.standin.TmsHostStandIn PORT
 */
package nibss.standin;

import static com.kelux.medusa.lib.factory.NibssRequestsFactory.field;
import static com.kelux.medusa.lib.factory.NibssRequestsFactory.hex;
import static com.kelux.medusa.lib.factory.NibssRequestsFactory.setField;
import static com.kelux.medusa.lib.factory.NibssRequestsFactory.tripleDes;

import com.kelux.medusa.lib.factory.NibssRequestsFactory;
import com.solab.iso8583.IsoMessage;
import com.solab.iso8583.MessageFactory;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public class TmsHostStandIn implements AutoCloseable {
    private final ServerSocket server;
    private final MessageFactory<IsoMessage> messages = NibssRequestsFactory.messageFactory();
    private final Map<String, byte[]> masterKeys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Listens on 127.0.0.1 at the port (0 picks a free one) until closed. */
    public TmsHostStandIn(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "tms-host");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                while (true) {
                    IsoMessage request = NibssRequestsFactory.read(socket.getInputStream(), messages);
                    NibssRequestsFactory.write(socket.getOutputStream(), answer(request));
                }
            } catch (EOFException e) {
                // the client is done with this connection
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private IsoMessage answer(IsoMessage request) {
        IsoMessage response = messages.createResponse(request);
        if (request.getType() == 0x800) {
            String terminal = String.valueOf(field(request, 41));
            byte[] key = new byte[16];
            random.nextBytes(key);
            byte[] checkValue = Arrays.copyOf(tripleDes(Cipher.ENCRYPT_MODE, key, new byte[8]), 3);
            byte[] master = masterKeys.get(terminal);
            String code = "00";
            if ("9A0000".equals(field(request, 3))) {
                masterKeys.put(terminal, key);
                setField(response, 53, hex(key) + hex(checkValue));
            } else if (master != null) {
                setField(response, 53, hex(tripleDes(Cipher.ENCRYPT_MODE, master, key)) + hex(checkValue));
            } else {
                code = "30";
            }
            setField(response, 39, code);
            return response;
        }
        String code = field(request, 2) == null ? "14"
                : field(request, 4) == null || Long.parseLong(field(request, 4)) == 0 ? "13"
                : field(request, 52) == null ? "55" : "00";
        if ("00".equals(code)) {
            setField(response, 38, String.format("%06d", random.nextInt(1_000_000)));
        }
        setField(response, 39, code);
        return response;
    }

    public static void main(String[] args) throws Exception {
        try (TmsHostStandIn host = new TmsHostStandIn(Integer.parseInt(args[0]))) {
            System.out.println("TMS host stand-in listening on 127.0.0.1:" + host.port());
            Thread.currentThread().join();
        }
    }
}
