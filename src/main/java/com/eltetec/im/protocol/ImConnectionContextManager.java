/*
 * Hands out one cached connection context per pair of connection type and protocol version,
 * building it on first request. Version 5 and every unrecognised version produce an
 * ImConnectionContext_V5; the shorter overloads default the type to -1 and the version to
 * CURRENT_VERSION.
 */
package com.eltetec.im.protocol;

import com.eltetec.im.protocol.base.context.ImConnectionContext;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class ImConnectionContextManager {
  private static ConcurrentHashMap<ConnectionKey, DefaultImConnectionContext> packetMgrContextMap = new ConcurrentHashMap<>();

  public final static int CURRENT_VERSION = 5;
  public static ImConnectionContext getImConnectionContext() {
    return getImConnectionContext(CURRENT_VERSION);
  }

  public static ImConnectionContext getImConnectionContext(int versionCode) {
    return getImConnectionContext(-1, versionCode);
  }

  public static int getCurrentVersion() {
    return CURRENT_VERSION;
  }

  public static ImConnectionContext getImConnectionContext(int connType, int versionCode) {
    ConnectionKey key = new ConnectionKey(connType, versionCode);
    // Fast path for an existing entry. Two threads that both miss here may each build a context,
    // and putIfAbsent below keeps only the first.
    if (packetMgrContextMap.containsKey(key)) {
      return packetMgrContextMap.get(key);
    }

    DefaultImConnectionContext newImConnectionContext = null;
    // The key keeps the requested version, so versionCode 3 caches a V5 context under (type, 3)
    // whose getConnVersion returns 5.
    switch (versionCode) {
      case 5:
        newImConnectionContext = new ImConnectionContext_V5(connType);
        break;
      default:
        // 如果版本不识别, 则返回当前最新版本.
        newImConnectionContext = new ImConnectionContext_V5(connType);
    }

    DefaultImConnectionContext oldImConnectionContext = packetMgrContextMap.putIfAbsent(key, newImConnectionContext);
    if (oldImConnectionContext != null) {
      return oldImConnectionContext;
    }

    return newImConnectionContext;
  }

  /**
   * Value key compared on both fields. A key already stored in the map must not be changed through
   * the setters, since its hash would no longer match its bucket.
   */
  private final static class ConnectionKey {
    private int connType;
    private int connVersion;

    public ConnectionKey(int connType, int connVersion) {
      this.connType = connType;
      this.connVersion = connVersion;
    }

    public void setConnType(int connType) {
      this.connType = connType;
    }

    public void setConnVersion(int connVersion) {
      this.connVersion = connVersion;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (o == null || this.getClass() != o.getClass()) {
        return false;
      }
      ConnectionKey that = (ConnectionKey) o;
      return this.connType == that.connType && this.connVersion == that.connVersion;
    }

    @Override
    public int hashCode() {
      return Objects.hash(this.connType, this.connVersion);
    }
  }
}
