/*
 * Creates GetMcVersionInfotUseCase objects for Dagger from a NetEnv provider and an McRepository
 * provider. create stores the two providers; get resolves both on each call and passes them to
 * newInstance, which just invokes the constructor and also lets callers build the use case without
 * the graph.
 */
package com.tencent.overseas.core.domain.usecase.platform;

import com.tencent.overseas.core.data.remote.NetEnv;
import com.tencent.overseas.core.data.repository.McRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetMcVersionInfotUseCase_Factory implements Factory<GetMcVersionInfotUseCase> {
  private final Provider<NetEnv> netEnvProvider;

  private final Provider<McRepository> mcRepositoryProvider;

  public GetMcVersionInfotUseCase_Factory(Provider<NetEnv> netEnvProvider,
      Provider<McRepository> mcRepositoryProvider) {
    this.netEnvProvider = netEnvProvider;
    this.mcRepositoryProvider = mcRepositoryProvider;
  }

  @Override
  public GetMcVersionInfotUseCase get() {
    // Java evaluates the arguments left to right, so netEnv is resolved before mcRepository,
    // matching the constructor's argument order.
    return newInstance(netEnvProvider.get(), mcRepositoryProvider.get());
  }

  public static GetMcVersionInfotUseCase_Factory create(Provider<NetEnv> netEnvProvider,
      Provider<McRepository> mcRepositoryProvider) {
    return new GetMcVersionInfotUseCase_Factory(netEnvProvider, mcRepositoryProvider);
  }

  public static GetMcVersionInfotUseCase newInstance(NetEnv netEnv, McRepository mcRepository) {
    return new GetMcVersionInfotUseCase(netEnv, mcRepository);
  }
}
