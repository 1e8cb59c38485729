/*
 * Keeps one process-wide Client in a static field: getClient returns it, setClient swaps it, and
 * the default returns new fixed-length char arrays and ignores getR's argument.
 */
package jp.co.sydatra.base.ebook.client;

public class ClientProvider {

    public interface Client {
        char[] getRestR();
        char[] getR(int n);
    }

    private static Client sClient = new Client() {
        @Override
        public char[] getRestR() {
            return new char[19];
        }

        @Override
        public char[] getR(int offset) {
            return new char[15];
        }
    };

    public static Client getClient() {
        return sClient;
    }

    public static void setClient(Client client) {
        // Null is ignored, so getClient never returns null.
        if (client != null) {
            sClient = client;
        }
    }
}
