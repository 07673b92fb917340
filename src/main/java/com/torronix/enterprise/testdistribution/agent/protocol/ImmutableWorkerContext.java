package com.torronix.enterprise.testdistribution.agent.protocol;

import com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Objects;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

import org.immutables.value.Generated;

@Generated(from = "WorkerContext", generator = "Immutables")
@ParametersAreNonnullByDefault
@SuppressFBWarnings
@Immutable
final class ImmutableWorkerContext implements WorkerContext {
  private final BuildCommunicator buildCommunicator;
  private final BuildEnvironment buildEnvironment;
  private final WorkerProgressListener progressListener;

  private ImmutableWorkerContext() {
    this.buildCommunicator = null;
    this.buildEnvironment = null;
    this.progressListener = null;
  }

  private ImmutableWorkerContext(
      BuildCommunicator buildCommunicator,
      BuildEnvironment buildEnvironment,
      WorkerProgressListener progressListener) {
    this.buildCommunicator = Objects.requireNonNull(buildCommunicator, "buildCommunicator");
    this.buildEnvironment = Objects.requireNonNull(buildEnvironment, "buildEnvironment");
    this.progressListener = Objects.requireNonNull(progressListener, "progressListener");
  }

  /**
   * @return The value
   */
  @Override
  public BuildCommunicator getBuildCommunicator() {
    return buildCommunicator;
  }

  /**
   * The current build's {@link com.torronix.enterprise.testdistribution.buildenv.BuildEnvironment}.
   * @return The value
   */
  @Override
  public BuildEnvironment getBuildEnvironment() {
    return buildEnvironment;
  }

  /**
   * @return The value
   */
  @Override
  public WorkerProgressListener getProgressListener() {
    return progressListener;
  }

  /**
   * This instance is equal to all instances of {@code ImmutableWorkerContext} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableWorkerContext
        && equalTo(0, (ImmutableWorkerContext) another);
  }

  private boolean equalTo(int synthetic, ImmutableWorkerContext another) {
    return buildCommunicator.equals(another.buildCommunicator)
        && buildEnvironment.equals(another.buildEnvironment)
        && progressListener.equals(another.progressListener);
  }

  /**
   * Computes a hash code from attributes: {@code buildCommunicator}, {@code buildEnvironment}, {@code progressListener}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + buildCommunicator.hashCode();
    h += (h << 5) + buildEnvironment.hashCode();
    h += (h << 5) + progressListener.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code WorkerContext} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "WorkerContext{"
        + "buildCommunicator=" + buildCommunicator
        + ", buildEnvironment=" + buildEnvironment
        + ", progressListener=" + progressListener
        + "}";
  }

  /**
   * Construct a new immutable {@code WorkerContext} instance.
   * @param buildCommunicator The value for the {@code buildCommunicator} attribute
   * @param buildEnvironment The value for the {@code buildEnvironment} attribute
   * @param progressListener The value for the {@code progressListener} attribute
   * @return An immutable WorkerContext instance
   */
  public static WorkerContext create(
      BuildCommunicator buildCommunicator,
      BuildEnvironment buildEnvironment,
      WorkerProgressListener progressListener) {
    return new ImmutableWorkerContext(buildCommunicator, buildEnvironment, progressListener);
  }
}
