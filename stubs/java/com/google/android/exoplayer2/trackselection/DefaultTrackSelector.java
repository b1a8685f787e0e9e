// Stand-in for ExoPlayer: the default track selector; it keeps the parameters it is given.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {
  private Parameters parameters;

  public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {}

  public void setParameters(Parameters parameters) {
    this.parameters = parameters;
  }

  public static final class Parameters {
    private Parameters() {}
  }

  public static final class ParametersBuilder {
    public Parameters build() {
      return new Parameters();
    }
  }
}
