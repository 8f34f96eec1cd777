package app

import app.network.NetworkClient
import app.ui.helpers.StringResources
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.domain.offers.ModifierValidator
import kz.NorneNo.KaragandaRayan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The modifier rules the modifiers screen rests on: choosing within a group's limits, and the check before adding. */
@RunWith(RobolectricTestRunner::class)
class ModifierRulesTest {

    /** A modifier group as the server sends it, with the given counts already chosen. */
    private fun group(name: String, type: String, min: Int, max: Int, required: Boolean, vararg counts: Int): CategoryModifiers =
        NetworkClient.gson.fromJson("""{"id":1,"name":"$name","select_type":"$type","minimum_count":$min,"maximum_count":$max,
            "required":$required,"modifiers":[${counts.indices.joinToString(",") { """{"id":${it + 1},"name":"m$it","cost":100,"count":${counts[it]}}""" }}]}""",
            CategoryModifiers::class.java)

    private fun CategoryModifiers.counts() = modifiers!!.map { it.count }

    /** The message text up to the count, for the group name. */
    private fun text(res: Int, name: String) = StringResources.getString(res).substringBefore("%2").replace("%1\$s", name)

    private fun assertMessage(res: Int, name: String, message: String?) =
        assertTrue("$message", message?.startsWith(text(res, name)) == true)

    @Test
    fun everyRequiredGroupIsCheckedBeforeAdding() {
        val check = ModifierValidator::validateModifiers
        // An empty optional group with a minimum is skipped; the required group after it is still checked.
        assertMessage(R.string.error_modifier_minimum, "Соус",
            check(listOf(group("Соусы к картофелю", "all_unlimited", 1, 3, false, 0, 0), group("Соус", "one_one", 1, 1, true, 0, 0))))
        assertMessage(R.string.error_modifier_minimum, "Добавки", check(listOf(group("Добавки", "all_unlimited", 2, 5, false, 1, 0))))
        assertMessage(R.string.error_modifier_maximum, "Добавки", check(listOf(group("Добавки", "all_unlimited", 1, 2, true, 2, 1))))
        assertNull(check(listOf(group("Соусы к картофелю", "all_unlimited", 1, 3, false, 0, 0), group("Соус", "one_one", 1, 1, true, 0, 1))))
    }

    @Test
    fun choosingKeepsTheGroupLimits() {
        ModifierValidator.setErrorShown(false)
        val select = { g: CategoryModifiers, i: Int -> ModifierValidator.selectModifier(g, g.modifiers!![i], null) }

        val extras = group("Добавки", "all_unlimited", 0, 2, false, 0, 0)
        assertNull(select(extras, 0)); assertNull(select(extras, 0))
        assertMessage(R.string.error_modifier_maximum, "Добавки", select(extras, 1))
        assertEquals(listOf(2, 0), extras.counts())

        val sauce = group("Соус", "one_one", 1, 1, true, 1, 0)
        assertNull(select(sauce, 1))
        assertEquals(listOf(0, 1), sauce.counts())

        // One kind, many units: another kind is refused once with a warning, then replaces the first.
        val cheese = group("Сыр", "one_unlimited", 0, 0, false, 2, 0)
        assertEquals(StringResources.getString(R.string.error_choose_one_unlimited), select(cheese, 1))
        assertEquals(listOf(2, 0), cheese.counts())
        assertNull(select(cheese, 1))
        assertEquals(listOf(0, 1), cheese.counts())

        val toppings = group("Топпинги", "all_one", 0, 2, false, 0, 0, 0)
        assertNull(select(toppings, 0)); assertNull(select(toppings, 0)); assertNull(select(toppings, 1))
        assertMessage(R.string.error_modifier_maximum, "Топпинги", select(toppings, 2))
        assertEquals(listOf(1, 1, 0), toppings.counts())
    }
}
