import java.io.{ByteArrayOutputStream, PrintStream}

import org.junit.jupiter.api.Assertions.{assertEquals, assertTrue}
import org.junit.jupiter.api.Test

class PsoTest {
  private val run_time = "运行时间为：\\d+毫秒"
  // Peak 7 at (-3, 4), inside the box [-5, 5]².
  private val peak_inside = (x: Double, y: Double) => 7 - (x + 3) * (x + 3) - (y - 4) * (y - 4)
  // Peak at (10, -10), outside the box: the best inside it is -50 at (5, -5).
  private val peak_outside = (x: Double, y: Double) => -(x - 10) * (x - 10) - (y + 10) * (y + 10)

  // What body prints, line by line.
  private def printed(body: => Unit): Seq[String] = {
    val out = new ByteArrayOutputStream()
    Console.withOut(new PrintStream(out, true, "UTF-8"))(body)
    out.toString("UTF-8").split("\n").toSeq
  }

  // The best fitness values among the printed lines.
  private def best_fits(lines: Seq[String]): Seq[Double] =
    lines.filterNot(_.matches(run_time)).map(_.toDouble)

  @Test def main_prints_both_run_times_and_the_peak(): Unit = {
    val lines = printed(main.main(Array()))
    assertEquals(2, lines.count(_.matches(run_time)), lines.mkString("\n"))
    assertEquals(2, best_fits(lines).size, lines.mkString("\n"))
    best_fits(lines).foreach(fit => assertEquals(2.0, fit, 1e-3))
  }

  @Test def pso_local_finds_a_peak_inside_the_box(): Unit = {
    val lines = printed(pso_local.pso_train(peak_inside))
    assertTrue(lines.head.matches(run_time), lines.mkString("\n"))
    assertEquals(7.0, best_fits(lines).head, 1e-3)
  }

  // Positions are clamped to ±x_bound, so a peak outside the box gives its best value at the corner.
  @Test def pso_local_clamps_positions_to_the_box(): Unit = {
    val lines = printed(pso_local.pso_train(peak_outside))
    assertEquals(-50.0, best_fits(lines).head, 1e-9)
  }

  // Runs in the same JVM as main's test, and calls pso_spark twice.
  @Test def pso_spark_finds_a_peak_then_clamps_on_a_second_call(): Unit = {
    val inside = printed(pso_spark.pso_train(peak_inside))
    assertTrue(inside.head.matches(run_time), inside.mkString("\n"))
    assertEquals(7.0, best_fits(inside).head, 1e-3)
    val outside = printed(pso_spark.pso_train(peak_outside))
    assertEquals(-50.0, best_fits(outside).head, 1e-9)
  }
}
