import org.apache.log4j.{Level, Logger}
import org.apache.spark.{SparkConf, SparkContext}

import scala.compat.Platform

object pso_spark {
  val spark_slices = 4
  val w_start = 1.4
  val c1 = 2
  val c2 = 2
  val r = 1
  val size = 10000
  val iter_max = 100
  val x_bound = 5.0
  val v_bound = 1.0
  /**
   * Field offsets into each particle array; g_bst is itself a whole particle, so it is read
   * through the dim_bst_* offsets.
   */
  val dim_x = 0
  val dim_y = 1
  val dim_v_x = 2
  val dim_v_y = 3
  val dim_bst_x = 4
  val dim_bst_y = 5
  val dim_bst_fit = 6

  //粒子[x, y, v_x, v_y, p_bst_x, p_bst_y, p_bst_fit]
  //种群 Array[粒子]
  private def desc_swarm(swarm: Array[Array[Double]], g_bst: Array[Double]) = {
    println("粒子群 swarm(x, y, v_x, v_y, bst_x, bst_y, bst_fit)")
    for (p <- swarm)
      println(p(dim_x) + "\t\t" + p(dim_y) + "\t\t" +
        p(dim_v_x) + "\t\t" + p(dim_v_y) + "\t\t" +
        p(dim_bst_x) + "\t\t" + p(dim_bst_y) + "\t\t" +
        p(dim_bst_fit) + "\t\t")
    println("全局历史最优解")
    println(g_bst(dim_x) + "\t\t" + g_bst(dim_y) + "\t\t" + g_bst(dim_bst_fit))
  }

  //粒子群全局最优值
  private def g_bst_reduce(a1: Array[Double], a2: Array[Double]): Array[Double] = {
    // Higher fitness wins, so the swarm maximises func; on a tie the second argument is kept.
    if (a1(dim_bst_fit) > a2(dim_bst_fit)) a1
    else a2
  }

  /**
    * pso主程序入口
    *
    * @param func (x, y) -> z
    */
  //pso主体程序
  def pso_train(func: (Double, Double) => Double) {
    //=========== spark configure ===========
    val conf = new SparkConf().setAppName("Spark-PSO").setMaster("local[4]")
    val spark = new SparkContext(conf)
    try {
      Logger.getLogger("org").setLevel(Level.OFF)
      Logger.getLogger("akka").setLevel(Level.OFF)
      //================= pso ==================
      // 1. 生成初始化粒子群
      // par: [x, y, v_x, v_y]  swarm: [par]  swarm_with_fitness: [par_with_bst_and_fitness]
      val swarm = new Array[Array[Double]](size).map(_ => Array(
          math.random * 2 * x_bound - x_bound, //x in [-x_bound, x_bound] 位置
          math.random * 2 * x_bound - x_bound, //y in [-x_bound, x_bound]
          math.random * 2 * v_bound - v_bound, //v_x 速度
          math.random * 2 * v_bound - v_bound)) //v_y in [-v_bound, v_bound]
        .map(p => Array(
          p(dim_x), p(dim_y), p(dim_v_x), p(dim_v_y), //位置、速度
          p(dim_x), p(dim_y), func(p(dim_x), p(dim_y)))) //个体历史最佳位置、个体历史最优值
      // 转换成spark的rdd格式
      var swarm_parallel = spark.parallelize(swarm, spark_slices).cache()
      // g_bst is read inside the map closure, so it must be set before the first iteration.
      var g_bst = swarm_parallel.reduce(g_bst_reduce) //粒子群全局最优值
      val st_time = Platform.currentTime //开始计时
      //2. 开始迭代
      for (iter_count <- 1 to iter_max) {
        // Inertia weight falls linearly from 1.4 on iteration 1 by 0.014 per iteration, e.g. 0.7 on
        // iteration 51 and 0.014 on iteration 100.
        val w = w_start - w_start / iter_max * (iter_count - 1) //动态惯性因子
      //3. 更新 V_x ==> V_y ==> X_x ==> X_y ==> bst_x ==> bst_y ==> bst_fit
      //3. 生成更优的新粒子群
        val new_swarm = swarm_parallel.map(par => {
  //        3_1. 更新速度和位置
  //         粒子群下一代的速度由【3部分组成】：上一代速度；个体历史最优偏移量；全局历史最优偏移量
          var new_v_x = par(dim_v_x) * w +
            c1 * math.random * (par(dim_bst_x) - par(dim_x)) +
            c2 * math.random * (g_bst(dim_bst_x) - par(dim_x)) //速度更新公式 v = wv + c1*rand()*(pbest-x) + c2*rand()*(gbest-x)
          // Velocity is clamped to [-v_bound, v_bound] before it moves the position.
          if (new_v_x > v_bound) new_v_x = v_bound //边界控制 -v_bound <= v_x <= v_bound
          if (new_v_x < -v_bound) new_v_x = -v_bound
          var new_v_y = par(dim_v_y) * w +
            c1 * math.random() * (par(dim_bst_y) - par(dim_y)) +
            c2 * math.random() * (g_bst(dim_bst_y) - par(dim_y))
          if (new_v_y > v_bound) new_v_y = v_bound
          if (new_v_y < -v_bound) new_v_y = -v_bound
          // With r = 1 each step moves by exactly the clamped velocity, at most 1.0 per axis.
          var new_x = par(dim_x) + r * new_v_x //位置更新公式 x = x + vt，这里 t 取 1
          if (new_x > x_bound) new_x = x_bound //边界控制 -x_bound <= x <= x_bound
          if (new_x < -x_bound) new_x = -x_bound
          var new_y = par(dim_y) + r * new_v_y
          if (new_y > x_bound) new_y = x_bound
          if (new_y < -x_bound) new_y = -x_bound
  //        3_2. 更新适应度，适应度上升则更新历史最优解
          val new_fit = func(new_x, new_y) //获得新位置的适应度
          // Strict comparison: equal fitness keeps the older personal best.
          if (new_fit > par(dim_bst_fit))
            Array(new_x, new_y, new_v_x, new_v_y, new_x, new_y, new_fit)
          else
            Array(new_x, new_y, new_v_x, new_v_y, par(dim_bst_x), par(dim_bst_y), par(dim_bst_fit))
        })
        // Caching keeps the random draws fixed, so the reduce below and the next iteration's map see
        // the same particles rather than a recomputed swarm.
        val old_swarm = swarm_parallel
        swarm_parallel = new_swarm.cache()
      //4. 获得新全局最优解
        g_bst = swarm_parallel.reduce(g_bst_reduce)
        old_swarm.unpersist() // the new swarm is cached by the reduce, so the one before it is released
      }
      val end_time = Platform.currentTime //结束计时
      println("运行时间为：" + (end_time - st_time) + "毫秒")
      println(g_bst(dim_bst_fit))
    } finally spark.stop()
  }
}
