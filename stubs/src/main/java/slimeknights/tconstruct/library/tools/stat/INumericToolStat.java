// Stand-in for Tinkers' Construct, which cannot be had here: only the members this mod calls.
package slimeknights.tconstruct.library.tools.stat;

public interface INumericToolStat<N extends Number> extends IToolStat<N> {
}
