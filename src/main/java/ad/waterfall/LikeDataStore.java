package ad.waterfall;

//喜欢数据存取基类
public abstract class LikeDataStore<T> {
}
