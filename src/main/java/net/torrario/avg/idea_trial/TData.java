package net.torrario.avg.idea_trial;

/**
 * セーブデータの基底クラス
 */
abstract class TData {
}
