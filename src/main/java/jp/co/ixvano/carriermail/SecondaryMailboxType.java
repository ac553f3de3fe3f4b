package jp.co.ixvano.carriermail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The POP3 servers that mail is received from, one {@link StorageConfig} each (host, port, TLS). A server's host,
 * port and TLS come from the app's preferences ("pop3_host", "pop3_port", "pop3_tls": this is how a test or the
 * start command points the app at a local server); without them, from {@link ServerConfig}.
 */
public final class SecondaryMailboxType {

    public static final String PREFS = "mail_servers";
    public static final String KEY_HOST = "pop3_host";
    public static final String KEY_PORT = "pop3_port";
    public static final String KEY_TLS = "pop3_tls";
    private static final int DEFAULT_PORT = 110;

    private static final SecondaryMailboxType INSTANCE = new SecondaryMailboxType();

    /** One POP3 server: its id, host (key), port (flags) and whether it uses TLS (settings). */
    private static final class Server implements StorageConfig {
        private final int id;

        Server(int id) {
            this.id = id;
        }

        /** The host that ServerConfig gives this server (read on use: ServerConfig builds this class first). */
        private String defaultHost() {
            switch (id) {
                case 2: return ServerConfig.getHostList().get(0);
                case 3: return ServerConfig.getDefaultName();
                default: return ServerConfig.getHostName();
            }
        }

        private SharedPreferences prefs() {
            return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getKey() {
            return prefs().getString(KEY_HOST, defaultHost());
        }

        @Override
        public int getFlags() {
            String port = prefs().getString(KEY_PORT, ServerConfig.getPortName());
            try {
                return Integer.parseInt(port);
            } catch (NumberFormatException e) {
                return DEFAULT_PORT;
            }
        }

        /** MailSyncer opens its client with type 0 (a plain socket) for SECURE and 1 (TLS) for any other kind. */
        @Override
        public FolderType getSettings() {
            return prefs().getBoolean(KEY_TLS, false) ? FolderType.PLAIN : FolderType.SECURE;
        }
    }

    private final StorageConfig primary = new Server(0);
    private final StorageConfig host = new Server(1);
    private final StorageConfig hostList = new Server(2);
    private final StorageConfig defaultServer = new Server(3);

    public static SecondaryMailboxType getInstance() {
        return INSTANCE;
    }

    public StorageConfig getPrimaryConfig() {
        return primary;
    }

    public StorageConfig getHostName() {
        return host;
    }

    public StorageConfig getHostList() {
        return hostList;
    }

    public StorageConfig getDefaultName() {
        return defaultServer;
    }
}
