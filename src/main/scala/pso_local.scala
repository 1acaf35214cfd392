/*
 * Maximizes a two-argument function over the square [-x_bound, x_bound] by particle swarm
 * optimization, then prints the run time and the best fitness. Each particle is a seven-element
 * Double array whose slots are named by the dim_ indices: position, velocity, and its own best
 * position and fitness. g_bst is a whole particle row picked by reducing the swarm with
 * g_bst_reduce, and only its bst slots are read as the global best. Each iteration rebuilds every
 * particle against the previous g_bst, then recomputes g_bst from the new swarm.
 */
import scala.compat.Platform

object pso_local {

  val w_start = 1.4 //惯性权重/惯量因子，表示上一代的速度对本次速度的影响程度；w越大，全局搜索能力越强，w越小，局部搜索能力越强
  val c1 = 2 //自我认知学习因子，一般等于2
  val c2 = 2 //社会认知学习因子
  val r = 1 //速度对坐标更新的系数
  val size = 10000 //种群大小
  val iter_max = 100 //最大迭代次数
  val x_bound = 5.0 //解空间每一维的最大取值
  val v_bound = 1.0 //粒子每一维的最大移动速度

  //定义粒子向量的下标位置
  //对于每个粒子[x, y, v_x, v_y, bst_x, bst_y, bst_fit]
  val dim_x: Int = 0 //当前位置的x坐标
  val dim_y: Int = 1
  val dim_v_x: Int = 2 //当前速度的x方向的速度
  val dim_v_y: Int = 3
  val dim_bst_x: Int = 4 //历史最优位置的x坐标
  val dim_bst_y: Int = 5
  val dim_bst_fit: Int = 6 //历史最优的适应度

  //打印PSO结果和种群信息
  private def desc_swarm(swarm: Array[Array[Double]], g_bst: Array[Double]) {
    println("粒子群 swarm(x, y, v_x, v_y, bst_x, bst_y, bst_fit)")
    for (p <- swarm) {
      println(p(dim_x) + "\t\t" + p(dim_y) + "\t\t" + p(dim_v_x) + "\t\t" + p(dim_v_y) + "\t\t" +
        p(dim_bst_x) + "\t\t" + p(dim_bst_y) + "\t\t" + p(dim_bst_fit) + "\t\t")
    }
    println("全局历史最优解")
    println(g_bst(dim_x) + "\t\t" + g_bst(dim_y) + "\t\t" + g_bst(dim_bst_fit))
  }

  /**
   * Keeps the row with the strictly larger bst_fit, so on a tie the second argument wins.
   */
  private def g_bst_reduce(a1: Array[Double], a2: Array[Double]): Array[Double] = {
    //取适应度大的
    if (a1(dim_bst_fit) > a2(dim_bst_fit)) a1 else a2
  }

  //PSO算法
  def pso_train (func : (Double, Double) =>Double) {

    //初始化种群
    //初始化每个粒子的速度和位置为均匀分布的随机值
    var swarm: Array[Array[Double]] = new Array[Array[Double]](size)
      .map(point => {
        Array(
          math.random * 2 * x_bound - x_bound, math.random * 2 * x_bound - x_bound,
          math.random * 2 * v_bound - v_bound, math.random * 2 * v_bound - v_bound
        )
      })
      .map(p => {
        // The starting position also serves as the personal best, scored once by func.
        Array(
          p(dim_x), p(dim_y), p(dim_v_x), p(dim_v_y),
          p(dim_x), p(dim_y), func(p(dim_x), p(dim_y))
        )
      })

    //名称：全局最优的解和适应度，初始化
    var g_bst: Array[Double] = swarm
      .reduce((a1: Array[Double], a2: Array[Double]) => g_bst_reduce(a1, a2))

    // Timing covers only the loop, not initialization. Inside, w falls linearly from 1.4 at
    // iteration 1 to 1.4 - 0.014 * 99 = 0.014 at iteration 100.
    val st_time = Platform.currentTime
    //更新种群
    1.to(iter_max).foreach(iter_count => {
      //惯性权重随迭代次数线性递减
      val w = w_start - w_start / iter_max * (iter_count - 1)
      //根据速度公式更新速度和坐标
      swarm = swarm
        .map(p => {
          //取速度方向，f_x、f_y方向的值
          var new_vx = p(dim_v_x) * w +
            c1 * math.random * (p(dim_bst_x) - p(dim_x)) +
            c2 * math.random * (g_bst(dim_bst_x) - p(dim_x))
          //按照最大/最小速度取值
          new_vx = if (new_vx > v_bound) v_bound else new_vx
          // Clamps velocity to [-v_bound, v_bound], so 1.7 becomes 1.0 and -1.3 becomes -1.0.
          new_vx = if (new_vx < (-v_bound)) (-v_bound) else new_vx

          var new_vy = p(dim_v_y) * w +
            c1 * math.random * (p(dim_bst_y) - p(dim_y)) +
            c2 * math.random * (g_bst(dim_bst_y) - p(dim_y))
          //按照最大/最小速度取值
          new_vy = if (new_vy > v_bound) v_bound else new_vy
          new_vy = if (new_vy < (-v_bound)) (-v_bound) else new_vy

          //坐标+速度
          var new_x = p(dim_x) + r * new_vx
          //保证坐标不越界
          new_x = if (new_x > x_bound) x_bound else new_x
          // Clamping keeps positions inside [-x_bound, x_bound]; with r = 1 and speed at most 1, a
          // step moves each coordinate by at most 1.
          new_x = if (new_x < (-x_bound)) (-x_bound) else new_x

          var new_y = p(dim_y) + r * new_vy
          //保证坐标不越界
          new_y = if (new_y > x_bound) x_bound else new_y
          new_y = if (new_y < (-x_bound)) (-x_bound) else new_y

          val new_fit = func(new_x, new_y)
          //若有更好的适应度，更新粒子历史最优适应度
          if (new_fit > p(dim_bst_fit)) {
            // Only a strictly larger fitness replaces the personal best, so a tie keeps the old
            // one.
            Array(
              new_x, new_y, new_vx, new_vy,
              new_x, new_y, new_fit
            )
          }
          else {
            Array(
              new_x, new_y, new_vx, new_vy,
              p(dim_bst_x), p(dim_bst_y), p(dim_bst_fit)
            )
          }
        })

      //若产生了更优的解，更新全局最优解
      g_bst = swarm
        .reduce((a1: Array[Double], a2: Array[Double]) => g_bst_reduce(a1, a2))
    })
    val end_time = Platform.currentTime

    println("运行时间为：" + (end_time-st_time) + "毫秒")
    // Prints just the best fitness found, not its coordinates.
    println(g_bst(dim_bst_fit))
  }
}
