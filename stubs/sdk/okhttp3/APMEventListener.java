// Stand-in for the connection recording of the maker's modified OkHttp (okhttp3), which can't be had.
package okhttp3;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * Records into the APMRecord a request carries as its tag (Request.Builder.tag(APMRecord.class,
 * record)) the address actually connected to, the proxy and the protocol, also when the call
 * fails.
 */
public class APMEventListener extends EventListener {
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            APMRecord record = call.request().tag(APMRecord.class);
            return record == null ? EventListener.NONE : new APMEventListener(record);
        }
    };

    private final APMRecord mRecord;

    private APMEventListener(APMRecord record) {
        mRecord = record;
    }

    private void record(InetSocketAddress address, Proxy proxy, Protocol protocol) {
        if (address.getAddress() != null) {
            mRecord.directHostIP(address.getAddress().getHostAddress());
        }
        mRecord.directHostPort(String.valueOf(address.getPort()));
        if (proxy != null && proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
            InetSocketAddress proxyAddress = (InetSocketAddress) proxy.address();
            mRecord.proxyName(proxyAddress.getHostString()).proxyPort(String.valueOf(proxyAddress.getPort()));
        }
        if (protocol != null) {
            mRecord.protocol(protocol.toString());
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        record(inetSocketAddress, proxy, null);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        record(inetSocketAddress, proxy, protocol);
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        record(connection.route().socketAddress(), connection.route().proxy(), connection.protocol());
    }
}
