/*
 * Reads /BananaPrice.bin into static arrays: a count-prefixed list of byte costs, then a
 * count-prefixed list of rows, keeping only each row's int in a Counter. A read error is printed
 * and leaves the arrays filled only as far as reading got.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 从BananaPrice.bin读取商品要花费的香蕉数量.
 *
 */
public final class BananaPriceLoader {
	private static int[] bananaCosts;

	public static Counter[] rows;
	
	/**
	 * 读取香蕉商店的数据
	 */
	public static void load(){
		String path =  "/BananaPrice.bin";
		
		try {
			DataInputStream signature = GameUtil.openStream(path);
			bananaCosts = new int[signature.readInt()];
			for (int i = 0; i < bananaCosts.length; i++) {
				// Each cost is a signed byte, so stored costs range from -128 to 127.
				bananaCosts[i] = signature.readByte();
			}
			rows = new Counter[signature.readInt()];
			for(int i = 0; i < rows.length; i++){
				Counter row = new Counter();
				// The row's leading byte and UTF string are read only to move past them.
				signature.readByte();
				signature.readUTF();
				row.count=signature.readInt();
				System.out.println("row.bananaCost["+i+"] : "+ row.count);
				rows[i]=row;
			}
			signature.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
}
