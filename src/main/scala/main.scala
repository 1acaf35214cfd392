/**
 * Runs both PSO trainers on a paraboloid fitness whose maximum, 2, lies at gamma=2, C=1.
 */
object main {
  //定义适应度函数（越大越好）
  def fitness(gamma:Double, C:Double):Double = {
    //-(gamma-2)^2-(C-1)^2+2的最大值为2
    2 - (gamma - 2) * (gamma - 2) - (C - 1) * (C - 1)
  }

  //主函数
  def main(args: Array[String]) {

    pso_local.pso_train(fitness)

    pso_spark.pso_train(fitness)
  }
}
