package games.my.mrgs;

/** Base type of the parameters a module is started with; the registry keys them by class. */
public abstract class MRGSModuleParams {
}
