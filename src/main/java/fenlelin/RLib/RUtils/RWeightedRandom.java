/*
 * Picks one stored item at random, with probability proportional to its integer weight. It draws a
 * number below the total weight, then walks the list subtracting weights until the draw falls
 * inside an item's share.
 */
package fenlelin.RLib.RUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 重み付きランダム選択クラス
 *
 * これは、例えばゲーム内のガチャなどで確立選択を行う時に使える。
 * 例えばSRはNの50倍、SSRはNの2500倍などのデータを入れることでランダム抽選が出来るようになる
 *
 * @param <T>
 */
public class RWeightedRandom<T> {

	private List<WeightedObject<T>> mList;
	
	/**
	 * コンストラクター
	 */
	public RWeightedRandom(){
		mList = new ArrayList<WeightedObject<T>>();
	}
	
	/**
	 * 追加用メソッド
	 * @param item
	 * @param weight
	 */
	public void add(T item , int weight){
		// Zero is allowed; such an item is stored but can never be chosen.
		if(weight < 0){
			throw new IllegalArgumentException();
		}
		mList.add(new WeightedObject<T>(item, weight));
	}
	
	/**
	 * 抽選用メソッド
	 * @return
	 */
	public T choice(){
		T returnValue = null;
		int weightSum = getWeightSum();
		
		Random rand = new Random();

		try{
			// Example: weights A=1 and B=3 give a sum of 4. A draw of 0 picks A; draws 1 to 3 drop
			// to 0 to 2 after subtracting A's 1 and pick B, so B wins three times in four.
			int position = rand.nextInt(weightSum);
			
			for(int i=0; i<mList.size(); i++){
				WeightedObject<T> obj = mList.get(i);
				if(position < obj.weight){
					returnValue = obj.object;
					break;
				}else{
					position -= obj.weight;
				}
			}
		} catch(IllegalArgumentException e){
			// weightSumが0の場合
			returnValue = null;
		}
		
		return returnValue;
	}
	
	/**
	 * 重みの合計値を取得するメソッド
	 * @return
	 */
	public int getWeightSum(){
		int sum = 0;
		for(WeightedObject<T> obj: mList){
			sum += obj.weight;
		}
		return sum;
	}
	
	// 内部クラスで良い
	private static class WeightedObject<T>{
		public T object = null;
		public int weight = 1;
		
		public WeightedObject(T object , int weight){
			this.object = object;
			this.weight = weight;
		}
	}
}
