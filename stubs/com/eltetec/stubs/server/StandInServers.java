// Stand-in for the app's two servers (not available here): starts the IM and registration stand-ins together on 127.0.0.1, sharing data and tokens.
package com.eltetec.stubs.server;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Both stand-in servers over one Data. Tests start them on port 0 and point the app at
 * getRegBaseUrl() (pref serverPort/REG_ADDRESS_KEY); the login reply then leads it to the IM
 * port.
 */
public class StandInServers {
    private final Data data;
    private final ImServer imServer;
    private final RegServer regServer;

    /**
     * With the data from data.json.
     */
    public StandInServers() throws IOException {
        this(Data.load());
    }

    public StandInServers(Data data) {
        this.data = data;
        this.imServer = new ImServer(data);
        this.regServer = new RegServer(data);
    }

    /**
     * Starts both; a port of 0 takes any free one.
     */
    public void start(int imPort, int regPort) throws IOException {
        regServer.start(regPort);
        imServer.start(imPort);
        regServer.setImPort(imServer.getPort());
        imServer.setRegBaseUrl(regServer.getBaseUrl());
    }

    public void stop() {
        imServer.stop();
        regServer.stop();
    }

    public Data getData() {
        return data;
    }

    public ImServer getImServer() {
        return imServer;
    }

    public RegServer getRegServer() {
        return regServer;
    }

    public int getImPort() {
        return imServer.getPort();
    }

    public String getRegBaseUrl() {
        return regServer.getBaseUrl();
    }

    /**
     * Args: [imPort [regPort [pingSeconds]]], ports default to 0 (any free port).
     */
    public static void main(String[] args) throws Exception {
        int imPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int regPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        final StandInServers servers = new StandInServers();
        if (args.length > 2) {
            servers.getImServer().setPingInterval(Long.parseLong(args[2]));
        }
        servers.start(imPort, regPort);
        System.out.println("IM server:           " + ImServer.HOST + ":" + servers.getImPort());
        System.out.println("Registration server: " + servers.getRegBaseUrl());
        for (Data.User u : servers.getData().users) {
            System.out.println("User " + u.id + " " + u.name + ", password " + u.password + ", mobile " + u.mobile);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        new CountDownLatch(1).await();
    }
}
