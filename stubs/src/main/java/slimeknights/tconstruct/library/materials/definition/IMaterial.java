// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.materials.definition;

public interface IMaterial {
    MaterialId UNKNOWN_ID = new MaterialId("tconstruct", "unknown");
}
