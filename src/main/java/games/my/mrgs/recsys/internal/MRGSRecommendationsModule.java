/*
 * Describes the recommendations module to the service: it takes its name from the module registry,
 * reports a fixed version and build, and on init only requests RecSysDiagnostic info from the
 * integration check before reporting success. None of the service, params or remote configs passed
 * to init are read.
 */
package games.my.mrgs.recsys.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;

import java.util.Map;

import org.json.JSONObject;

final class MRGSRecommendationsModule implements MRGSModule {
  @Override
  public String getName() {
    return MRGSModules.REC_SYS.moduleName;
  }

  @Override
  public String getVersion() {
    return "6.38.2";
  }

  @Override
  public String getBuild() {
    return String.valueOf(11441);
  }

  @Override
  public String getVersionString() {
    // Joins version and build with a colon, giving 6.38.2:11441.
    return getVersion() + ':' + getBuild();
  }

  @Override
  public boolean init(
      @NonNull MRGService service,
      @NonNull MRGServiceParams serviceParams,
      @NonNull Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams,
      @NonNull Map<String, JSONObject> remoteConfigs
  ) {
    MRGSIntegrationCheck.getDiagnosticInfo(RecSysDiagnostic.class);
    // Returns true unconditionally, so init never reports failure.
    return true;
  }
}
