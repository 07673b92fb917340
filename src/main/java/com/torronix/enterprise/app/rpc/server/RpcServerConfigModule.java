/*
 * Guice module that binds RpcInstaller and ties RpcServerConfig to the "/rpcServer" configuration
 * path through ConfigBinding.
 */
package com.torronix.enterprise.app.rpc.server;

import com.google.inject.AbstractModule;
import com.torronix.enterprise.config.ConfigBinding;

public final class RpcServerConfigModule extends AbstractModule {

  @Override
  protected void configure() {
    bind(RpcInstaller.class);
    ConfigBinding.of(binder(), "/rpcServer", RpcServerConfig.class);
  }

}
