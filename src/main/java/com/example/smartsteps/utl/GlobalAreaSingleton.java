/*
 * Eagerly created process-wide holder for a context, a user name and a ClientInfo, shared through
 * one instance whose fields are read and written without synchronization.
 */
package com.example.smartsteps.utl;

import android.content.Context;

public class GlobalAreaSingleton {
    private static final GlobalAreaSingleton instance = new GlobalAreaSingleton();
    /**
     * MainActivity stores the application context here; the sync test stores its activity before
     * starting the task.
     */
    private Context loginContext;
    private String user;
    private final ClientInfo clientInfo = new ClientInfo();

    public static GlobalAreaSingleton getInstance(){
        return instance;
    }

    public Context getLoginContext() {
        return loginContext;
    }

    public void setLoginContext(Context loginContext) {
        this.loginContext = loginContext;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public static class ClientInfo {
        String idCliente;

        public String getIdCliente() {
            return idCliente;
        }
    }
}
